package com.galdefen.lib.video.playback

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Moves the view into newParent so it fills it. If the view is already there, index and layout
 * params are left as they are.
 */
fun View.setParent(newParent: FrameLayout, index: Int = 0) {

    if (parent != newParent) {
        (parent as? ViewGroup)?.removeView(this)

        newParent.addView(
            this, index, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
    }
}

private const val LOG_TAG = "直播回放"

private const val COURSE_ID = "course_id"
private const val LESSON_ID = "lesson_id"
private const val POSITION = "position"
private const val TITLE = "title"
