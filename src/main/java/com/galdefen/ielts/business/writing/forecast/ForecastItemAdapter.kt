package com.galdefen.ielts.business.writing.forecast

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.galdefen.android.framework.util.ContextUtil
import com.galdefen.android.framework.util.ImageUrlUtil
import com.galdefen.ielts.business.writing.ForecastTopicList
import com.galdefen.ielts.business.writing.ImageDescriptor
import com.galdefen.ielts.business.writing.ImagePreviewActivity
import com.galdefen.ielts.business.writing.R
import com.galdefen.ielts.business.writing.VerticalImageLayout
import com.galdefen.ielts.business.writing.VideoPreviewLayout
// import com.galdefen.ielts.business.writing.WritingVideoActivity
import com.galdefen.ielts.business.writing.task.WritingSampleActivity
import com.galdefen.ielts.business.writing.task.WritingThoughtsActivity
import kotlin.random.Random

/**
 * Lists the forecast topics of one tab. Each row binds a scene image, star rating, title, stem
 * images, an optional video and two action buttons.
 */
class ForecastItemAdapter(val data: List<ForecastTopicList.ForecastTopic>) :
        RecyclerView.Adapter<TopicViewHolder>() {
    private val buttonClickEvent =
            ButtonClickEvent("写作预测页面")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        return TopicViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = data[position]
        holder.categoryImageView.setTargetImageSize(topic.scenePic.width, topic.scenePic.height)
        Glide.with(holder.categoryImageView)
                .load(ImageUrlUtil.getUrl(topic.scenePic.url))
                .into(holder.categoryImageView)
        // starCode arrives as text. An empty or non-numeric value shows a rating of 0.
        holder.ratingBar.rating = (topic.starCode.toIntOrNull() ?: 0).toFloat()
        holder.text.setHtmlContent(topic.title)

        // A stem image with no url is passed on as the literal text "null". A missing stemPic
        // gives an empty list, so a recycled row drops the previous topic's images.
        val list = topic.stemPic?.map { ImageDescriptor(it.url ?: "null", it.width, it.height) } ?: emptyList()
        holder.imageContainer.setImageList(list)
        holder.imageContainer.onImageClickListener = object :
                VerticalImageLayout.OnImageClickListener {
            override fun onImageClick(view: ImageView, index: Int, image: ImageDescriptor) {
                val context = view.context
                val activity = ContextUtil.toActivity(context)
                // The preview opens only when the view's context resolves to an AppCompatActivity.
                // Otherwise the click does nothing.
                if (activity is AppCompatActivity) {
                    ImagePreviewActivity.show(activity, index, list, view)
                }
            }
        }
        val video = topic.video

        val videoGroup = holder.itemView.findViewById<LinearLayout>(R.id.video_preview_container)
        // Visibility is set on every bind because holders are recycled. A topic without a video
        // must hide a container that an earlier topic left visible.
        videoGroup.visibility = if (video == null) View.GONE else View.VISIBLE
        video?.let {
            holder.itemView.findViewById<VideoPreviewLayout>(R.id.video_preview).setData(it)
            holder.itemView.findViewById<VideoPreviewLayout>(R.id.video_preview).setOnClickListener {
                // This event is tracked under a different page name than buttonClickEvent. A new
                // random number is passed on each click.
                ButtonClickEvent("写作机经预测页面").track("讲解视频")
                // integrator: WritingVideoActivity waits for the video part's vod.cvplayer; restore this call then
                // WritingVideoActivity.start(
                //         it.context,
                //         video.videoUrl,
                //         video.title.orEmpty(),
                //         Random.nextInt().toString()
                // )
            }
        }

        // Listeners are replaced on every bind so they capture this row's topic code, not a
        // recycled one's.
        holder.hightScoreButton.setOnClickListener {
            WritingThoughtsActivity.start(it.context, topic.code)
            buttonClickEvent.track("高分思路")
        }
        holder.modelArticleButton.setOnClickListener {
            WritingSampleActivity.start(it.context, topic.code)
            buttonClickEvent.track("写作范文")
        }
    }
}
