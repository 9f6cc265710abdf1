package com.galdefen.ielts.business.writing.topic

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.galdefen.android.framework.util.ContextUtil
import com.galdefen.android.framework.util.ImageUrlUtil
import com.galdefen.ielts.business.writing.ImageDescriptor
import com.galdefen.ielts.business.writing.ImagePreviewActivity
import com.galdefen.ielts.business.writing.R
import com.galdefen.ielts.business.writing.VerticalImageLayout
import com.galdefen.ielts.business.writing.VideoPreviewLayout
import com.galdefen.ielts.business.writing.WritingTopicList
// import com.galdefen.ielts.business.writing.WritingVideoActivity
import com.galdefen.ielts.business.writing.task.WritingSampleActivity
import com.galdefen.ielts.business.writing.task.WritingThoughtsActivity

import androidx.appcompat.app.AppCompatActivity

import kotlin.random.Random

/**
 * The layout id is -1 because rows are built in onCreateDefViewHolder, not inflated from a layout
 * id.
 */
internal class TopicAdapter : BaseQuickAdapter<WritingTopicList.WritingTopic, TopicViewHolder>(-1) {

    private val buttonClickEvent = ButtonClickEvent("写作真题页面")

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        return TopicViewHolder(parent)
    }

    override fun convert(holder: TopicViewHolder, item: WritingTopicList.WritingTopic) {
        holder.categoryImageView.setTargetImageSize(item.scenePic.width, item.scenePic.height)
        Glide.with(holder.categoryImageView)
            .load(ImageUrlUtil.getUrl(item.scenePic.url))
            .into(holder.categoryImageView)

        holder.text.setHtmlContent(item.title)
        holder.testTime.text = "考试时间:${item.examTime}"
        // Visibility is set on both branches because recycled rows keep the previous item's state.
        holder.testTime.visibility = if (item.examTime.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // A missing stemPic yields an empty list, so a rebound row drops the previous item's
        // images.
        val list = item.stemPic?.map {
            ImageDescriptor(it.url ?: "null", it.width, it.height)
        } ?: emptyList()

        holder.imageContainer.setImageList(list)
        // The listener is replaced on every bind so a tap previews this item's images.
        holder.imageContainer.onImageClickListener = object : VerticalImageLayout.OnImageClickListener {
            override fun onImageClick(view: ImageView, index: Int, image: ImageDescriptor) {
                val activity = ContextUtil.toActivity(view.context)
                // The preview opens only when the view's context resolves to an AppCompatActivity.
                // Any other context ignores the tap.
                if (activity is AppCompatActivity) {
                    ImagePreviewActivity.show(activity, index, list, view)
                }
            }

        }


        val video = item.video

        val videoPreviewContainer = holder.itemView.findViewById<LinearLayout>(R.id.video_preview_container)
        // Set on both branches so a recycled row never shows a stale video preview.
        videoPreviewContainer.visibility = if (video == null) {
            View.GONE
        } else {
            View.VISIBLE
        }

        if (video != null) {
            holder.itemView.findViewById<VideoPreviewLayout>(R.id.video_preview).setData(video)
            holder.itemView.findViewById<VideoPreviewLayout>(R.id.video_preview).setOnClickListener {
                // This is tracked under a different page name from the shared buttonClickEvent.
                ButtonClickEvent("写作机经真题页面").track("讲解视频")
                // integrator: WritingVideoActivity waits for the video part's vod.cvplayer; restore this call then
                // WritingVideoActivity.start(
                //     it.context,
                //     video.videoUrl,
                //     video.title ?: "",
                //     Random.nextInt().toString()
                // )
            }
        }



        // These listeners are reassigned on each bind so they capture the current item's code.
        holder.hightScoreButton.setOnClickListener {
            WritingThoughtsActivity.start(it.context, item.code)
            buttonClickEvent.track("高分思路")
        }

        holder.modelArticleButton.setOnClickListener {
            WritingSampleActivity.start(it.context, item.code)
            buttonClickEvent.track("写作范文")
        }

    }
}
