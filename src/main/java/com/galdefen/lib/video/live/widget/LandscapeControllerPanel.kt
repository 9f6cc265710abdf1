/*
 * Landscape control overlay for a live stream that forwards button taps either to LiveViewModel or
 * to the host's ControllerClickListener, and keeps its icons and answer-sheet button in step with
 * view-model LiveData. The base panel owns the fade in and out and the auto-hide timer; this class
 * calls show() before popping either of its two one-time tips, and hides both tips again in
 * onHide. Whether a tip has already appeared is read from and written to LiveConfig with the root
 * view's context, so each tip is shown only while its stored flag is unset.
 */
package com.galdefen.lib.video.live.widget

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.galdefen.lib.video.LiveConfig
import com.galdefen.lib.video.live.LiveViewModel
import com.galdefen.lib.video.live.R
import com.galdefen.lib.video.live.answersheet.AnswerSheetViewModel
import com.galdefen.lib.video.live.databinding.LiveLandscapeControllerBinding

class LandscapeControllerPanel(
    private val landscapeBinding: LiveLandscapeControllerBinding,
    lifecycleOwner: LifecycleOwner,
    private val liveViewModel: LiveViewModel,
    private val clickListener: ControllerClickListener,
    private val answerSheetViewModel: AnswerSheetViewModel,
) : LiveControllerPanel(landscapeBinding, landscapeBinding.container) {
    /**
     * Callbacks the host implements; the panel only forwards the taps and keeps no state for them.
     */
    interface ControllerClickListener {
        fun onDanMuStateChange()
        fun onSendChatMessageClick(message: String)
        fun onShowAnswerSheet()
        fun onShowContactClick()
        fun onShowRecommendClick()
    }

    init {
        landscapeBinding.backButton.setOnClickListener {
            // Going back only asks the view model to switch to portrait; the panel does not hide
            // itself here.
            liveViewModel.setIsPortrait(true)
        }
        landscapeBinding.answerSheetLandscapeButton.setOnClickListener { clickListener.onShowAnswerSheet() }

        // The shortcut buttons send fixed chat texts "1", "2" and a rose emoji through the
        // listener.
        landscapeBinding.landscapeShortcut1.setOnClickListener { clickListener.onSendChatMessageClick("1") }
        landscapeBinding.landscapeShortcut2.setOnClickListener { clickListener.onSendChatMessageClick("2") }
        landscapeBinding.landscapeFlower.setOnClickListener { clickListener.onSendChatMessageClick("🌹") }
        landscapeBinding.landscapeShowVideo.setOnClickListener {
            // Flips opened on the current SmallWindowOpen and marks actionByClick, then assigns
            // the same object back so observers run again; if the value is null, null is assigned
            // and nothing is toggled.
            liveViewModel.smallWindowOpen.value = liveViewModel.smallWindowOpen.value?.also { it.opened = !it.opened; it.actionByClick = true }
        }
        landscapeBinding.recommend.setOnClickListener { clickListener.onShowRecommendClick() }
        landscapeBinding.danMuStateView.setOnClickListener { clickListener.onDanMuStateChange() }
        landscapeBinding.wechat.setOnClickListener { clickListener.onShowContactClick() }

        liveViewModel.chatStateLiveData.observe(
            lifecycleOwner, Observer {
                // Maps the chat state to a background; any other value, including null, falls back
                // to the "all" icon.
                landscapeBinding.danMuStateView.setBackgroundResource(
                    when (it) {
                        LiveViewModel.ChatState.ALL -> { R.drawable.icon_live_dan_mu_all }
                        LiveViewModel.ChatState.ONLY_TEACHER -> { R.drawable.icon_live_dan_mu_teacher }
                        LiveViewModel.ChatState.CLOSE -> { R.drawable.icon_live_dan_mu_close }
                        else -> { R.drawable.icon_live_dan_mu_all }
                    }
                )
            }
        )

        liveViewModel.smallWindowOpen.observe(
            lifecycleOwner, Observer {
                onSmallWindowVisibleChange(it)
            }
        )

        answerSheetViewModel.pushQuestion.observe(
            lifecycleOwner, Observer {
                // The answer-sheet button is shown only while a pushed question is non-null.
                val hasQuestion = it != null
                landscapeBinding.answerSheetLandscapeButton.isVisible = hasQuestion
            }
        )

        answerSheetViewModel.sheetDismissEvent.observe(
            lifecycleOwner, Observer {
                // Runs on every sheet dismissal, but the flag is marked after the first tip, so
                // later dismissals do nothing.
                if (LiveConfig.hasShownOpenAnswerSheetTips(landscapeBinding.root.context).not()) {
                    show()
                    showAnswerSheetTip()
                    LiveConfig.markHasShownOpenAnswerSheetTips(landscapeBinding.root.context)
                }
            }
        )

    }

    /**
     * Always updates the icon, but shows the tip only for a user-driven close on first use; for
     * example, a click that sets opened from true to false with the flag unset shows it, while a
     * change with actionByClick false never does.
     */
    private fun onSmallWindowVisibleChange(it: LiveViewModel.SmallWindowOpen) {
        val icon = if (it.opened) {
            R.drawable.icon_live_control_hide_video
        } else {
            R.drawable.icon_live_control_show_video
        }
        landscapeBinding.landscapeShowVideo.setImageResource(icon)

        val first = LiveConfig.hasShownOpenVideoTips(landscapeBinding.root.context).not()
        if (it.actionByClick && it.opened.not() && first) {
            // show() comes first so the tip sits inside a visible panel; its 5-second auto-hide
            // then runs onHide, which removes the tip.
            show()
            showSmallWindowTips()
            LiveConfig.markHasShownOpenVideoTips(landscapeBinding.root.context)
        }
    }

    /**
     * Grows the tip from zero scale to full size over ANIM_DURATION after a 300 ms delay; the
     * scale is reset each time so every call animates from nothing.
     */
    private fun showAnswerSheetTip() {
        landscapeBinding.openAnswerSheetTip.also {
            it.scaleX = 0f
            it.scaleY = 0f
            it.isGone = false
            it.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(ANIM_DURATION)
                .setStartDelay(300)
                .start()
        }

    }

    private fun hidAnswerSheetTip() {
        landscapeBinding.openAnswerSheetTip.also {
            it.isGone = true
        }
    }

    private fun hideSmallWindowView() {
        landscapeBinding.showVideoTip.also {
            it.isGone = true
        }
    }

    private fun showSmallWindowTips() {
        landscapeBinding.showVideoTip.also {
            it.scaleX = 0f
            it.scaleY = 0f
            it.isGone = false
            it.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(ANIM_DURATION)
                .setStartDelay(300)
                .start()
        }
    }

    /**
     * Hides both tips along with the panel so neither stays on screen after a tap or an auto-hide.
     */
    override fun onHide() {
        super.onHide()
        hideSmallWindowView()
        hidAnswerSheetTip()
    }
}
