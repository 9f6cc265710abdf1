/*
 * Helpers that load images into ImageViews with Glide: a URL with a placeholder, an animated GIF
 * from a resource, and a bitmap drawn with rounded corners.
 */
package com.jalranix.android.course

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.edu.todo.ielts.service.R

import kotlin.jvm.JvmStatic

object GlideUtils {

    @JvmStatic
    fun loadImage(context: Context, url: String, placeholder: Int, img: ImageView) {
        Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .into(img)
    }

    /**
     * The placeholder argument is the GIF source itself, loaded as an animation, not an image
     * shown while something else loads.
     */
    @JvmStatic
    fun loadImageGif(context: Context, placeholder: Int, img: ImageView) {
        Glide.with(context).asGif()
            .load(placeholder)
            .into(img)
    }

    @Deprecated("")
    @JvmStatic
    fun loadImageTransform(context: Context, url: String, img: ImageView) {
        // Loads as a bitmap so the custom target below receives a Bitmap it can wrap in a
        // RoundedBitmapDrawable.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .placeholder(R.drawable.mrleibiaotu)
            .into(object : BitmapImageViewTarget(img) {
                // Super sets the plain bitmap first. A non-null bitmap is then replaced with a
                // rounded copy whose corner radius is 10 dp converted to pixels.
                override fun setResource(resource: Bitmap?) {
                    super.setResource(resource)

                    if (resource != null) {
                        val circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.resources, resource)
                        circularBitmapDrawable.cornerRadius = SizeUtils.dp2px(10f).toFloat()
                        img.setImageDrawable(circularBitmapDrawable)
                    }
                }
            })
    }

}
