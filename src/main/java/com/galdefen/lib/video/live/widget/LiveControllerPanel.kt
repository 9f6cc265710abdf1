/*
 * Base for overlay control panels that fade contentView in and out; a tap on the binding's root
 * toggles it, and show() arms a 5-second auto-hide by posting a message to a main-looper Handler.
 * Subclasses react through onShow and onHide, which run after the state change. Pending hide
 * messages are dropped when the root view detaches.
 */
package com.galdefen.lib.video.live.widget

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.core.view.doOnDetach
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding

abstract class LiveControllerPanel(
    val binding: ViewBinding,
    private val contentView: View
) {
    companion object {
        private const val HIDDEN_CONTROL_VIEW = 123456
        const val ANIM_DURATION = 300L
        const val DEBUG_TIPS = false
    }

    /**
     * The intended state, set at once rather than when the animation ends, so a tap during a fade
     * toggles the right way.
     */
    private var visible: Boolean = false

    internal val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                HIDDEN_CONTROL_VIEW -> {
                    hide()
                }
            }
        }
    }

    init {
        // Starts fully transparent, which matches visible being false.
        contentView.alpha = 0f
        binding.root.doOnDetach {
            // Clears the delayed hide so it cannot run against a detached view.
            mHandler.removeCallbacksAndMessages(null)
        }
        binding.root.setOnClickListener { toggleVisible() }
    }

    open fun onHide() {}

    open fun onShow() {}

    private fun toggleVisible() {
        if (visible) {
            hide()
        } else {
            show()
        }
    }

    private fun startTiming() {
        // Removing first means repeated show() calls restart the 5-second window instead of
        // queuing several hides.
        mHandler.removeMessages(HIDDEN_CONTROL_VIEW)
        mHandler.sendEmptyMessageDelayed(HIDDEN_CONTROL_VIEW, 5000L)
    }

    fun show(autoDismiss: Boolean = true) {
        visible = true
        // Visibility must be restored before fading in, because hide() leaves the view gone at the
        // end of its fade.
        contentView.isVisible = true
        contentView.animate()
            .alpha(1f)
            .setDuration(ANIM_DURATION)
            .start()

            if (autoDismiss) {
                startTiming()
            } else {
                // With autoDismiss false, any pending hide is cancelled, so the panel stays until
                // hide() or a tap.
                mHandler.removeMessages(HIDDEN_CONTROL_VIEW)
            }
        onShow()
    }

    fun hide() {
        visible = false
        // Stays visible while fading out; it becomes gone only in the end action.
        contentView.isVisible = true
        contentView.animate()
            .alpha(0f)
            .setDuration(ANIM_DURATION)
            .withEndAction {
                contentView.isGone = true
            }
            .start()
        mHandler.removeMessages(HIDDEN_CONTROL_VIEW)
        onHide()
    }
}
