/*
 * Loads an image URL as a bitmap with Glide, showing a placeholder while loading. Once the bitmap
 * arrives, it is replaced with a rounded-corner drawable.
 */
@file:JvmName("CourseTabCellFragmentKt")

package com.galdefen.writing.home.coursetab

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.galdefen.writing.R

fun loadImageTransform(context: Context, url: String, img: ImageView) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .placeholder(R.drawable.mrleibiaotu)
        .into(object : BitmapImageViewTarget(img) {
            // super shows the plain bitmap first; a null resource leaves that unchanged.
            override fun setResource(resource: Bitmap?) {
                super.setResource(resource)
                if (resource != null) {
                    val circle =
                        RoundedBitmapDrawableFactory.create(context.resources, resource)
                    // 10 dp in pixels, e.g. 30 px at 3x density.
                    circle.setCornerRadius(SizeUtils.dp2px(10F).toFloat())
                    img.setImageDrawable(circle)
                }
            }
        })
}
