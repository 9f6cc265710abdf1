/*
 * Implements a fixed-size floating popup that can be dragged and hosts one child view inside its
 * floating_layout container. The touch listener on the content view records the press point on
 * ACTION_DOWN and moves the window with the finger on ACTION_MOVE. On ACTION_UP it either fires
 * the click callback or snaps the window to the nearer side edge. A second pointer stops dragging
 * until the next single-finger press.
 */
package com.galdefen.lib.video.live.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ScreenUtils
import com.galdefen.lib.video.live.R

import timber.log.Timber

import kotlin.math.abs

class FloatingPopupWindow(mContext: Context) : PopupWindow(mContext) {
    companion object {
        /**
         * These are pixel values, because PopupWindow takes its width and height in pixels.
         */
        const val POPUP_WINDOW_WIDTH = 300
        const val POPUP_WINDOW_HEIGHT = 169
    }

    /**
     * This is set once a second pointer appears, and it blocks drag updates until a single-finger
     * ACTION_DOWN clears it.
     */
    private var isMultipleClick = false

    /**
     * This is the touch offset inside the window at ACTION_DOWN, subtracted from raw coordinates
     * so the same point of the window stays under the finger.
     */
    private var yDistance = 0f
    private var xDistance = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * This is the raw press position, compared with the release position to tell a tap from a
     * drag.
     */
    private var initialX = 0f
    private var initialY = 0f

    private var windowOnClickListener: (() -> Unit)? = null

    init {
        width = POPUP_WINDOW_WIDTH
        height = POPUP_WINDOW_HEIGHT
        contentView =
            LayoutInflater.from(mContext).inflate(R.layout.popup_window_floating, null, true)
        contentView.setOnTouchListener(
            View.OnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        // Only exactly zero movement counts as a click, so any shift of a pixel or
                        // more snaps the window instead.
                        if (abs(event.rawX - initialX)  == 0f && abs(event.rawY - initialY) == 0f) {
                            windowOnClickListener?.invoke()
                        } else {
                            // A release at rawX 200 on a 1080-wide screen is left of 540, so the
                            // window goes to x 0 at height rawY minus yDistance.
                            if (event.rawX < ScreenUtils.getScreenWidth() / 2) {
                                update(0, (event.rawY - yDistance).toInt(), -1, -1, true)
                            } else {
                                // The right edge is the screen width minus the content width, so
                                // the window sits fully against it.
                                update(
                                    ScreenUtils.getScreenWidth() - contentView.getWidth(),
                                    (event.rawY - yDistance).toInt(),
                                    -1,
                                    -1,
                                    true
                                )
                            }
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        Timber.tag("FloatingWindow").d("ACTION_MOVE x:${event.x},y:${event.y},rawX:${event.rawX},rawY:${event.rawY}")
                        if (event.pointerCount > 1) {
                            isMultipleClick = true
                        }
                        if (!isMultipleClick) {
                            // With lastX 100, rawX 130 and xDistance 20, dx is 30 and the new x is
                            // 30 + 100 - 20 = 110, which is rawX minus the press offset.
                            val dx = (event.rawX - lastX).toInt()
                            val dy = (event.rawY - lastY).toInt()
                            update(
                                dx + lastX.toInt() - xDistance.toInt(),
                                dy + lastY.toInt() - yDistance.toInt(),
                                -1,
                                -1,
                                true
                            )
                            lastX = event.rawX
                            lastY = event.rawY
                        }
                    }
                    MotionEvent.ACTION_DOWN -> {
                        Timber.tag("FloatingWindow").d("ACTION_DOWN x:${event.x},y:${event.y},rawX:${event.rawX},rawY:${event.rawY}")
                        if (event.pointerCount == 1) {
                            isMultipleClick = false
                        }
                        if (!isMultipleClick) {
                            lastX = event.rawX
                            lastY = event.rawY
                            initialX = event.rawX
                            initialY = event.rawY
                            xDistance = event.x
                            yDistance = event.y
                        }
                    }
                }
                // Returning true consumes every event, so taps reach the caller only through
                // windowOnClickListener.
                true
            }
        )
        contentView.findViewById<AppCompatImageView>(R.id.closeWindow).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Clearing first keeps at most one child, and -1 is MATCH_PARENT in both directions.
     */
    fun addView(view: View) {
        removeAllView()
        contentView.findViewById<ConstraintLayout>(R.id.floating_layout)
            ?.addView(view, ConstraintLayout.LayoutParams(-1, -1))
    }

    fun removeAllView() {
        contentView.findViewById<ConstraintLayout>(R.id.floating_layout)
            ?.removeAllViews()
    }

    fun show(view: View) {
        // The default vertical position is 300 pixels.
        show(view, 300)
    }

    fun show(view: View, yLocation: Int) {
        // Repeated calls while the window is showing are ignored.
        if (isShowing) {
            return
        }
        // The requested x is the full screen width, which asks for the window to open against the
        // right edge.
        showAtLocation(view, Gravity.NO_GRAVITY, ScreenUtils.getScreenWidth(), yLocation)
    }

    /**
     * The callback fires only on a tap with no movement, as checked on ACTION_UP.
     */
    fun setOnClickListener(function: () -> Unit) {
        this.windowOnClickListener = function
    }

}
