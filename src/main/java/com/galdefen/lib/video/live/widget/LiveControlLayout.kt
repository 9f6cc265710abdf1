/*
 * Shows the playback controls over a live stream. It keeps one set of controls for portrait and
 * one for landscape, hides them after five seconds, and passes button taps to a LiveControlEvent
 * listener. Two inner ControlLayoutState objects hold the orientation-specific logic, and the
 * public methods delegate to whichever one currentState points at. Both states share one
 * main-thread Handler, whose delayed message hides both control groups, the background view and
 * the tip. On rotation, changeToPortrait or changeToLandScape must be called to swap the state and
 * reset visibility, and onDestroy drops any pending hide.
 */
package com.galdefen.lib.video.live.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.galdefen.android.framework.user.UserManager
import com.galdefen.lib.video.LiveConfig
import com.galdefen.lib.video.live.R
import timber.log.Timber

class LiveControlLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null, def: Int = 0
) : LinearLayout(context, attributeSet, def) {

    companion object {
        /**
         * Message code for the delayed auto-hide. startTiming and each hideControlLayout remove
         * messages by this code, so at most one hide is pending.
         */
        private const val HIDDEN_CONTROL_VIEW = 123456
    }

    var controlEvent: LiveControlEvent? = null
    /**
     * Tracks whether the floating video counts as shown. setShowVideoRes sets it to true and
     * resetShowVideoRes sets it to false.
     */
    private var floatingViewShowing = true

    init {
        // Inflates with attachToRoot true so that initView can find the children. This block runs
        // before mHandler and the state fields below are initialized, so code called here only
        // registers listeners and must not touch them directly.
        LayoutInflater.from(context).inflate(R.layout.live_layout_control_component, this, true)
        initView()
    }

    // Hides all control views once the auto-hide delay has elapsed
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        // Hides the controls of both orientations whichever state is current, along with the tip
        // and the background.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                HIDDEN_CONTROL_VIEW -> {
                    findViewById<Group>(R.id.portraitControlLayout).visibility = GONE
                    findViewById<Group>(R.id.landscapeControlLayout).visibility = GONE
                    findViewById<AppCompatImageView>(R.id.showVideoTip).visibility = GONE
                    findViewById<View>(R.id.bgView).visibility = GONE
                }
            }
        }
    }

    private val portrait = PortraitState()
    private val landscape = LandscapeState()

    /**
     * Starts in portrait, but nothing becomes visible until reset, showOrHide or cancelAndShow
     * runs.
     */
    private var currentState: ControlLayoutState = portrait

    /**
     * When floatingViewShowing is true, this only calls showVideo(false) and leaves the flag and
     * icons as they are. When it is false, it switches both icons to the hide-video drawable,
     * calls showVideo(true) and sets the flag.
     */
    private fun setShowVideoRes() {
        if (floatingViewShowing) {
            controlEvent?.showVideo(false)
        } else {
            findViewById<AppCompatImageView>(R.id.portraitShowVideo)
                .setImageResource(R.drawable.icon_live_control_hide_video)
            findViewById<AppCompatImageView>(R.id.landscapeShowVideo)
                .setImageResource(R.drawable.icon_live_control_hide_video)
            controlEvent?.showVideo(true)
            floatingViewShowing = true
        }
    }

    /**
     * Switches both icons to the show-video drawable and clears the flag, so the next tap on
     * either button leads to showVideo(true).
     */
    fun resetShowVideoRes() {
        floatingViewShowing = false
        findViewById<AppCompatImageView>(R.id.portraitShowVideo)
            .setImageResource(R.drawable.icon_live_control_show_video)
        findViewById<AppCompatImageView>(R.id.landscapeShowVideo)
            .setImageResource(R.drawable.icon_live_control_show_video)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.back_weikaishi).setOnClickListener {
            controlEvent?.back()
        }
        // The shortcut and flower buttons each send a fixed chat text through the listener.
        findViewById<AppCompatImageView>(R.id.landscapeShortcut1).setOnClickListener {
            controlEvent?.sendChatMessage("1")
        }
        findViewById<AppCompatImageView>(R.id.landscapeShortcut2).setOnClickListener {
            controlEvent?.sendChatMessage("2")
        }
        findViewById<AppCompatImageView>(R.id.landscapeFlower).setOnClickListener {
            controlEvent?.sendChatMessage("🌹")
        }
        // Both orientation buttons share the same toggle and the same floatingViewShowing flag.
        findViewById<AppCompatImageView>(R.id.portraitShowVideo).setOnClickListener {
            setShowVideoRes()
        }
        findViewById<AppCompatImageView>(R.id.landscapeShowVideo).setOnClickListener {
            setShowVideoRes()
        }
        findViewById<AppCompatImageView>(R.id.portraitFullScreen).setOnClickListener {
            controlEvent?.changeToFullScreen(true)
        }

        findViewById<AppCompatImageView>(R.id.landScapeRecommendProduct).setOnClickListener {
            controlEvent?.showRecommendList()
        }
    }

    fun showOrHideControlLayout() {
        currentState.showOrHide()

    }

    /**
     * Unlike showOrHideControlLayout, this always shows the current orientation's controls and
     * restarts the countdown.
     */
    fun cancelAndShowControlLayout(){
        currentState.cancelAndShow()
    }

    /**
     * Shows the tip only if LiveConfig does not report it as shown before, then records it at
     * once. The tip has no timer of its own, so it disappears with the next hideControlLayout or
     * auto-hide.
     */
    fun showOpenTipView() {
        if (!hasShownOpenVideoTips()) {
            currentState.showOpenTips()
            markHasShownOpenVideoTips()
        }
    }

    private fun hideOpenVideoTipView() {
        findViewById<AppCompatImageView>(R.id.showVideoTip).visibility = GONE
    }

    private fun hasShownOpenVideoTips(): Boolean {
        // Logs at error level, with the user id, on every check.
        Timber.tag("LiveControlLayout").e("${UserManager.getInstance(context).userId}-hasShownOpenVideoTips")
        return LiveConfig.hasShownOpenVideoTips(context)
    }

    private fun markHasShownOpenVideoTips() {
        LiveConfig.markHasShownOpenVideoTips(context)
    }

    /**
     * reset hides the other orientation's group, shows this one with a fresh countdown, and
     * re-anchors the tip if it is visible.
     */
    fun changeToPortrait() {
        currentState = portrait
        currentState.reset()
    }

    fun changeToLandScape() {
        currentState = landscape
        currentState.reset()
    }

    fun onDestroy() {
        // Passing null removes every pending message, so the handler cannot change views after
        // teardown.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun startTiming() {
        // Removing the pending message first restarts the 5000 ms countdown instead of stacking
        // hides. For example, showing at 0 s and again at 3 s hides the controls at 8 s.
        mHandler.removeMessages(HIDDEN_CONTROL_VIEW)
        mHandler.sendEmptyMessageDelayed(HIDDEN_CONTROL_VIEW, 5000)
    }

    inner class PortraitState : ControlLayoutState {


        override fun showOpenTips() {
            findViewById<AppCompatImageView>(R.id.showVideoTip).visibility = VISIBLE
            changeOpenTipLayoutParams()
        }

        /**
         * Anchors the tip above the portrait show-video button with their ends aligned, and does
         * nothing while the tip is hidden. The cast requires the tip's parent to be a
         * ConstraintLayout, and reassigning layoutParams requests a new layout.
         */
        private fun changeOpenTipLayoutParams() {
            val tipView = findViewById<AppCompatImageView>(R.id.showVideoTip)
            if (tipView.visibility != VISIBLE) {
                return
            }
            val params = tipView.layoutParams as ConstraintLayout.LayoutParams
            params.bottomToTop = findViewById<AppCompatImageView>(R.id.portraitShowVideo).id
            params.endToEnd = findViewById<AppCompatImageView>(R.id.portraitShowVideo).id
            tipView.layoutParams = params
        }

        override fun showControlLayout() {
            findViewById<View>(R.id.bgView).visibility = VISIBLE
            findViewById<Group>(R.id.portraitControlLayout).visibility = VISIBLE
            startTiming()
        }

        override fun reset() {
            findViewById<Group>(R.id.landscapeControlLayout).visibility = GONE
            showControlLayout()
            changeOpenTipLayoutParams()
        }

        override fun showOrHide() {
            // Whether to show or hide is decided by the group's current visibility, so the same
            // tap alternates between the two.
            if (findViewById<Group>(R.id.portraitControlLayout).visibility == VISIBLE) {
                hideControlLayout()
            } else {
                showControlLayout()
            }
        }

        override fun cancelAndShow() {
            findViewById<Group>(R.id.portraitControlLayout).visibility = VISIBLE
            findViewById<View>(R.id.bgView).visibility = VISIBLE
            startTiming()
        }

        /**
         * Cancels the pending auto-hide so that a stale message does not fire after the user hides
         * the controls, and also hides the tip.
         */
        private fun hideControlLayout() {
            mHandler.removeMessages(HIDDEN_CONTROL_VIEW)

            findViewById<Group>(R.id.portraitControlLayout).visibility = GONE
            findViewById<View>(R.id.bgView).visibility = GONE
            hideOpenVideoTipView()
        }
    }

    /**
     * Mirrors PortraitState, but uses the landscape group and the landscape show-video button.
     */
    inner class LandscapeState : ControlLayoutState {

        override fun showOpenTips() {
            findViewById<AppCompatImageView>(R.id.showVideoTip).visibility = VISIBLE
            changeOpenTipLayoutParams()
        }

        /**
         * Anchors the tip to the landscape show-video button, with the same visibility check and
         * ConstraintLayout requirement as the portrait version.
         */
        private fun changeOpenTipLayoutParams() {
            val tipView = findViewById<AppCompatImageView>(R.id.showVideoTip)
            if (tipView.visibility != VISIBLE) {
                return
            }
            val params = tipView.layoutParams as ConstraintLayout.LayoutParams
            params.bottomToTop = findViewById<AppCompatImageView>(R.id.landscapeShowVideo).id
            params.endToEnd = findViewById<AppCompatImageView>(R.id.landscapeShowVideo).id
            tipView.layoutParams = params
        }

        override fun showControlLayout() {
            findViewById<View>(R.id.bgView).visibility = VISIBLE
            findViewById<Group>(R.id.landscapeControlLayout).visibility = VISIBLE
            startTiming()
        }

        override fun reset() {
            findViewById<Group>(R.id.portraitControlLayout).visibility = GONE
            showControlLayout()
            changeOpenTipLayoutParams()
        }

        override fun showOrHide() {
            if (findViewById<Group>(R.id.landscapeControlLayout).visibility == VISIBLE) {
                hideControlLayout()
            } else {
                showControlLayout()
            }
        }

        override fun cancelAndShow() {
            findViewById<Group>(R.id.landscapeControlLayout).visibility = VISIBLE
            findViewById<View>(R.id.bgView).visibility = VISIBLE
            startTiming()
        }

        /**
         * Cancels the pending auto-hide and hides the landscape group, the background and the tip.
         */
        private fun hideControlLayout() {
            mHandler.removeMessages(HIDDEN_CONTROL_VIEW)

            findViewById<Group>(R.id.landscapeControlLayout).visibility = GONE
            findViewById<View>(R.id.bgView).visibility = GONE

            hideOpenVideoTipView()
        }
    }

}
