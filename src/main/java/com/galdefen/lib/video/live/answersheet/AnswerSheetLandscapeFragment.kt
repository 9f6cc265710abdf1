/*
 * Shows a pushed question as a landscape side sheet. It takes the question from the
 * activity-scoped AnswerSheetViewModel and lists its options in a RecyclerView. Choosing an option
 * posts the answer to the view model, sends the option text as a chat message through the LiveRoom
 * host and records the choice. It also starts a delayed dismissal, which onPause cancels. The
 * sheet closes on a tap on its root view, the close button or back, and onDestroy always reports
 * the dismissal to the view model.
 */
package com.galdefen.lib.video.live.answersheet

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdefen.lib.video.live.LiveRoom
import com.galdefen.lib.video.live.R
import com.galdefen.lib.video.live.databinding.LiveAnswerSheetLandscapeFragmentBinding

@Deprecated(
    message = "已过时",
    replaceWith = ReplaceWith("com.galdefen.lib.video.answersheet.ASLandscapeFragment")
)
class AnswerSheetLandscapeFragment : Fragment() {

    /**
     * Defaults to true when the fragment was created without arguments; the flag is only passed on
     * to trackOptionClick.
     */
    private val showByClick: Boolean by lazy {
        arguments?.getBoolean(SHOW_BY_CLICK) ?: true
    }
    private var question: PushQuestion? = null
    private lateinit var binding: LiveAnswerSheetLandscapeFragmentBinding
    private lateinit var answerSheetViewModel: AnswerSheetViewModel
    private lateinit var liveRoom: LiveRoom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement LiveRoom, or this cast throws.
        liveRoom = requireActivity() as LiveRoom
        // Scoping to the activity shares the view model, and its pushed question, with the
        // activity and its other fragments.
        answerSheetViewModel = ViewModelProvider(requireActivity())[AnswerSheetViewModel::class.java]
        // The question is read once. Without one, the fragment removes itself.
        question = answerSheetViewModel.pushQuestion.value
        if (question == null) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = LiveAnswerSheetLandscapeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * A positive TRANSLATION_X moves the view right, so the sheet enters by sliding from one sheet
     * width to the right into place, and leaves the reverse way.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator {
        return if (enter) {
            ObjectAnimator.ofFloat(
                view, View.TRANSLATION_X,
                resources.getDimension(R.dimen.live_answer_sheet_landscape_width),
                0f
            )
        } else {
            ObjectAnimator.ofFloat(
                view, View.TRANSLATION_X,
                0f,
                resources.getDimension(R.dimen.live_answer_sheet_landscape_width)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener {
            dismiss()
        }

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // With no question, a dismiss is already queued from onCreate. The close listeners above
        // stay active, but the list and back handling are skipped.
        val question = this.question ?: return

        binding.titleText.text = question.data.title
        binding.recyclerView.apply {
            addItemDecoration(OptionItemDecoration())
            layoutManager = LinearLayoutManager(requireContext())
            adapter = OptionAdapter(question) { onOptionClick(question, it) }
        }

        // Bound to this fragment's lifecycle, so the callback stops intercepting back presses once
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismiss()
            }
        })
    }

    /**
     * At most one helper runs at a time: each click cancels the previous one before starting a new
     * one, so repeated clicks restart the delay.
     */
    private var dismissHelper: SheetDelayDismissHelper? = null
    private fun onOptionClick(question: PushQuestion, option: QuestionList.Option) {
        // 答案回调
        answerSheetViewModel.postAnswerResult(question.pushCode, question.data, option)
        // 主动关闭，停止掉自动关闭任务
        dismissHelper?.cancel()
        dismissHelper = SheetDelayDismissHelper(this).also { it.start() }

        // 聊天区
        liveRoom.sendChatMsg(option.text)
        // 选择答案
        trackOptionClick(this, showByClick, question, option)
    }

    override fun onPause() {
        super.onPause()
        // The pending auto-dismiss is not restarted on resume, so a paused sheet stays open until
        // closed by hand.
        dismissHelper?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sent on every destruction, including when the fragment removes itself from onCreate for
        // lack of a question.
        answerSheetViewModel.sendDismissEvent()
    }

    fun dismiss() {
        // Removes the fragment on the next pass of the fragment manager, so it may be called while
        // the manager is executing transactions (from onCreate), and does not throw if state was
        // already saved.
        parentFragmentManager.beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
    }

    companion object {
        /**
         * The flag is stored in arguments, so it is still there when the system recreates the
         * fragment.
         */
        fun newInstance(showByClick: Boolean): AnswerSheetLandscapeFragment {
            return AnswerSheetLandscapeFragment().apply {
                arguments = bundleOf(SHOW_BY_CLICK to showByClick)
            }
        }

        private const val SHOW_BY_CLICK = "show_by_click"
    }
}
