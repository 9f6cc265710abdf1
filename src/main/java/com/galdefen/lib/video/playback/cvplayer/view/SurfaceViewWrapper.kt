/*
 * Holds a SurfaceView that measures itself to the video's aspect ratio inside the space its parent
 * offers. resetSize stores the video size and asks for a new layout, and the next onMeasure
 * shrinks one side to fit. Until a positive video size is known, the view measures as a plain
 * SurfaceView.
 */
package com.galdefen.lib.video.playback.cvplayer.view

import android.content.Context
import android.view.SurfaceView
import android.view.View

/**
 * The video surface, which keeps the video's aspect ratio inside whatever container holds it.
 */
class SurfaceViewWrapper(context: Context) {
    /**
     * Video size in pixels as last given to resetSize; zero or negative means unknown.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    val view: SurfaceView? = object : SurfaceView(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = View.MeasureSpec.getSize(heightMeasureSpec)
            if (videoWidth <= 0 || videoHeight <= 0 || width == 0 || height == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            } else if (width.toLong() * videoHeight > height.toLong() * videoWidth) {
                setMeasuredDimension((height.toLong() * videoWidth / videoHeight).toInt(), height)
            } else {
                setMeasuredDimension(width, (width.toLong() * videoHeight / videoWidth).toInt())
            }
        }
    }

    fun resetSize(width: Int, height: Int) {
        // Skips the relayout when the size is unchanged.
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width
            videoHeight = height
            view?.requestLayout()
        }
    }
}
