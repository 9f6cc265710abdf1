/*
 * Shows each image URL of the list as one full-width row. Each holder's ImageView matches the
 * parent's width and wraps its height, and adjustViewBounds lets that height follow the loaded
 * image's aspect ratio. Each bind passes the path through ImageUrlUtil.getUrl and loads it with
 * Glide into the reused view, showing a placeholder drawable while loading.
 */
package com.jalranix.android.course.courseintro

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.edu.todo.ielts.framework.views.ImagePlaceHolderDrawable
import com.galdefen.android.framework.util.ImageUrlUtil

/**
 * 图片列表，每行一张全宽图片
 */
class ImageListAdapter(private val imageList: List<String>) : RecyclerView.Adapter<ImageListAdapter.ImageHolder>() {

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        imageView.adjustViewBounds = true
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ImageHolder(imageView)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // Loading into a recycled view replaces Glide's earlier request on it, so a slow old image
        // does not land in the new row.
        Glide.with(holder.imageView)
            .load(ImageUrlUtil.getUrl(imageList[position]))
            .placeholder(ImagePlaceHolderDrawable(holder.imageView.context))
            .into(holder.imageView)
    }

    override fun getItemCount(): Int = imageList.size
}
