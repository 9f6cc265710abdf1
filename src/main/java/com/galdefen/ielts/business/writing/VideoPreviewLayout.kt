/*
 * Shows a video's cover image and its length as a clock string inside a frame layout. The init
 * block inflates the preview layout into this view. setData then loads the cover through Glide,
 * using a placeholder drawable both while loading and on error. It also sets the duration text
 * from playTime, which it multiplies by 1000 as seconds before passing it to the private
 * formatter.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.edu.todo.ielts.framework.views.ImagePlaceHolderDrawable
import com.galdefen.android.framework.util.ImageUrlUtil
import java.util.Formatter
import java.util.Locale

class VideoPreviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        try {
            View.inflate(context, R.layout.writing_preview_layout, this)
        } catch (e: Exception) {
            // Inflation failures are ignored.
        }
    }

    fun setData(video: Video) {
        Glide.with(findViewById<ImageView>(R.id.cover_image))
            .load(ImageUrlUtil.getUrl(video.picUrl))
            .placeholder(ImagePlaceHolderDrawable(context))
            .error(ImagePlaceHolderDrawable(context))
            .into(findViewById<ImageView>(R.id.cover_image))
        findViewById<TextView>(R.id.video_duration).text = formatMillisToDuration(video.playTime * 1000L)
    }
}

/**
 * Returns "00:00" for zero, negative or a full day and more. Otherwise it returns h:mm:ss when
 * there is at least one hour, else mm:ss. For example, 3,725,000 ms gives 3725 s, shown as
 * 1:02:05, and 65,000 ms gives 01:05.
 */
private fun formatMillisToDuration(millisecond: Long): String {
    if (millisecond <= 0 || millisecond >= DateUtils.DAY_IN_MILLIS) {
        return "00:00"
    }
    val totalSeconds = millisecond / 1000
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60 % 60
    val hour = totalSeconds / 3600

    val sb = StringBuilder()
    val formatter = Formatter(sb, Locale.getDefault())
    return if (hour > 0) {
        formatter.format("%d:%02d:%02d", hour, minutes, seconds).toString()
    } else {
        formatter.format("%02d:%02d", minutes, seconds).toString()
    }
}
