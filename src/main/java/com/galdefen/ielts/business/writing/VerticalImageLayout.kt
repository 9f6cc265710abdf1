/*
 * Stacks a list of images in a vertical column, each sized from the width and height in its
 * descriptor and loaded by Glide with a placeholder. setImageList clears the column first,
 * returning the old image views to a small pool and cancelling their loads. It then adds one view
 * per descriptor, reusing pooled views before creating new ones, and passes taps to
 * onImageClickListener with the image's index and descriptor.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.util.Pools
import androidx.core.view.children
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.edu.todo.ielts.framework.views.ImagePlaceHolderDrawable
import com.galdefen.android.framework.util.ImageUrlUtil

class VerticalImageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onImageClickListener: OnImageClickListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun setOrientation(orientation: Int) {
        super.setOrientation(orientation)
        // The init block sets VERTICAL; any other value is applied by super and then rejected with
        // an exception.
        if (orientation != VERTICAL) {
            throw IllegalArgumentException("horizontal not support")
        }
    }

    /**
     * addView without params uses these, so each image gets full width, wrapped height and a 15dp
     * top gap.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = ConvertUtils.dp2px(15F)
        return layoutParams
    }

    /**
     * Holds at most nine released views; further releases are not kept, and later images get newly
     * created views.
     */
    private val imageViewPool = Pools.SimplePool<AspectHeightImageView>(9)

    private fun recycleAll() {
        this.children.forEach { view ->
            if (view is AspectHeightImageView) {
                try {
                    // Releasing a view that is already in the pool throws, and the catch keeps the
                    // loop going.
                    imageViewPool.release(view)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Cancels the view's pending load so an old request cannot fill the view after it
                // is reused.
                Glide.with(view).clear(view)
                view.setImageDrawable(null)
            }
        }
        removeAllViews()
    }

    fun setImageList(imageList: List<ImageDescriptor>) {
        recycleAll()
        imageList.forEachIndexed { index, imageDescriptor ->
            addImage(index, imageDescriptor)
        }
    }

    private fun addImage(index: Int, image: ImageDescriptor) {
        val imageView = imageViewPool.acquire() ?: createImageView()
        imageView.setTargetImageSize(image.imageWidth, image.imageHeight)
        addView(imageView)

        imageView.setOnClickListener {
            onImageClickListener?.onImageClick(imageView, index, image)
        }
        Glide.with(imageView)
            .load(ImageUrlUtil.getUrl(image.url))
            .placeholder(ImagePlaceHolderDrawable(context))
            .error(ImagePlaceHolderDrawable(context))
            .into(imageView)
    }

    private fun createImageView(): AspectHeightImageView {
        return AspectHeightImageView(context)
    }

    fun interface OnImageClickListener {
        fun onImageClick(view: ImageView, index: Int, image: ImageDescriptor)
    }
}
