/*
 * Asks whether the user has taken IELTS before and, if so, for their last score picked from a
 * wheel of band values. It stores that score in the shared ScoreTargetViewModel's userInfo, then
 * navigates to the exam-time screen. The radio group calls changeSelectedState, which restyles
 * both options, swaps the prompt text and shows or hides the wheel; changeNextStepButtonState then
 * sets whether Next is enabled from the wheel position and didExperience. The inflated view is
 * cached, and onResume restores a previously saved score into the wheel. While the screen is at
 * least started, back presses are swallowed with a toast, and a SkipMessage is tracked only when
 * the fragment is visible.
 */
package com.edu.todo.ielts.business.target.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.blankj.utilcode.util.ToastUtils
import com.contrarywind.view.WheelView
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.target.ScoreTargetClickEvent
import com.edu.todo.ielts.business.target.ScoreTargetViewModel
import com.edu.todo.ielts.business.target.SkipMessage

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 信息修集-考试历史页
 *
 */
class IeltsExperienceFragment : Fragment() {
    private lateinit var navController: NavController
    private lateinit var viewModel: ScoreTargetViewModel
    /**
     * Index 0 is a placeholder meaning no score was chosen; indices 1 to 13 hold bands from 3.0 to
     * 9.0 in steps of 0.5.
     */
    private val scoreList = mutableListOf(
        "请选择",
        "3.0",
        "3.5",
        "4.0",
        "4.5",
        "5.0",
        "5.5",
        "6.0",
        "6.5",
        "7.0",
        "7.5",
        "8.0",
        "8.5",
        "9.0"
    )
    /**
     * Holds the first inflated view, so later onCreateView calls on this instance return it
     * instead of inflating again.
     */
    private var cachedView: View? = null
    /**
     * Starts true, so before any radio choice Next is enabled only once the wheel leaves the
     * placeholder.
     */
    private var didExperience = true

    companion object {
        @JvmStatic
        fun newInstance() =
            IeltsExperienceFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(
            requireActivity()
        ).get(ScoreTargetViewModel::class.java)
            .apply {
                headerLiveData.postValue(true)
            }
        // The callback is tied to this fragment's lifecycle, so it consumes back presses only
        // while the fragment is at least started, and the default back action does not run during
        // that time.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            ToastUtils.showShort("无法再后退了哦")
        }
        viewModel.updateProgress(25)
        navController = findNavController()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole lifetime and matched by unregister in onDestroy, so
        // handleSkipMessage can receive SkipMessage events even while no view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (this.cachedView == null) {
            this.cachedView =
                inflater.inflate(R.layout.target_fragment_ielts_experience, container, false)
        }
        return this.cachedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.nextStep).setOnClickListener {
            val userInfo = viewModel.userInfo
            // The score is read from the wheel at click time: position 0 stores null through
            // getScoreHistory, while position 7 stores "6.0".
            val currentItem = requireView().findViewById<WheelView>(R.id.wheelView).currentItem
            userInfo.historyScore = getScoreHistory(currentItem)
            navController.navigate(R.id.target_action_target_ieltsexperiencefragment_to_target_chooseexamtimefragment)
            track("下一步")
        }

        val wheelView = requireView().findViewById<WheelView>(R.id.wheelView)
        wheelView.setCyclic(false)
        wheelView.setItemsVisibleCount(3)
        wheelView.setTypeface(Typeface.DEFAULT)
        wheelView.setLineSpacingMultiplier(3F)
        wheelView.setTextColorCenter(Color.parseColor("#8B90A7"))
        wheelView.setTextColorOut(Color.parseColor("#8B90A7"))
        wheelView.adapter = ArrayWheelViewAdapter(scoreList)
        // Runs on every onViewCreated and puts the wheel back on the placeholder;
        // restoreCachedData in onResume then moves it to any saved historyScore.
        wheelView.currentItem = 0
        // The listener ignores -1, which is reported when the check is cleared, and acts only for
        // the button that is now checked, passing true when it is btnDid.
        requireView().findViewById<RadioGroup>(R.id.radioGroup)
                .setOnCheckedChangeListener { group, checkedId ->
                    if (checkedId != -1) {
                        (group.findViewById<RadioButton>(checkedId))
                            .also {
                                if (it.isChecked) {
                                    changeSelectedState(checkedId == R.id.btnDid)
                                }
                            }
                    }
                }
    }

    private fun getScoreHistory(position: Int): String? {
        val s = scoreList[position]
        // Maps the placeholder to null so that userInfo.historyScore tells "no score" apart from a
        // chosen band.
        return if (s == "请选择") {
            null
        } else {
            s
        }
    }

    override fun onResume() {
        super.onResume()
        restoreCachedData()
        // The item-selected listener is attached only while the fragment is resumed; onPause swaps
        // in a no-op, so wheel scrolls outside that window do not update the Next button.
        requireView().findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener {
            changeNextStepButtonState()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener { }
    }

    private fun restoreCachedData() {
        val userInfo = viewModel.userInfo
        // Only a non-null saved score moves the wheel; indexOf returns -1 for a string absent from
        // scoreList, and that -1 is then set as currentItem.
        userInfo.historyScore?.also { score ->
            requireView().findViewById<WheelView>(R.id.wheelView)
                .apply {
                    currentItem = scoreList.indexOf(score)
                }
            changeNextStepButtonState()
        }
    }

    private fun changeNextStepButtonState() {
        val nextBtn = requireView().findViewById<AppCompatButton>(R.id.nextStep)
        // Enabled when a band is picked or when the user said they have no exam history:
        // didExperience true with item 0 gives false, while didExperience false gives true at any
        // position.
        nextBtn.isEnabled =
            requireView().findViewById<WheelView>(R.id.wheelView).currentItem != 0
                    || !didExperience
    }

    /**
     * The choice is stored first because changeNextStepButtonState, called at the end, reads
     * didExperience.
     */
    private fun changeSelectedState(didExperience: Boolean) {
        this.didExperience = didExperience
        if (didExperience) {
            requireView().findViewById<ConstraintLayout>(R.id.layoutDid)
                    .background = resources.getDrawable(R.drawable.target_bg_option_selected)
            requireView().findViewById<TextView>(R.id.textDidExperience)
                    .setTextColor(Color.parseColor("#ffffff"))
            requireView().findViewById<TextView>(R.id.descDidExperience)
                    .setTextColor(Color.parseColor("#ffffff"))
            requireView().findViewById<View>(R.id.separator)
                    .background = ColorDrawable(Color.parseColor("#ffffff"))
            //置灰另一个 layoutDidNot
            requireView().findViewById<ConstraintLayout>(R.id.layoutDidNot)
                    .background = resources.getDrawable(R.drawable.target_bg_option_normal)
            requireView().findViewById<TextView>(R.id.textDidNotExperience)
                    .setTextColor(Color.parseColor("#7B87FF"))
            requireView().findViewById<TextView>(R.id.descDidNotExperience)
                    .setTextColor(Color.parseColor("#8B90A7"))
            requireView().findViewById<View>(R.id.separator1)
                    .background = ColorDrawable(Color.parseColor("#8B90A7"))

            requireView().findViewById<View>(R.id.question2).visibility = View.VISIBLE
            val spannableString = SpannableString("OK,那你上次的考试成绩是多少呢？")
            // Styles the first two characters bold italic; the other branch styles the first six
            // characters of its text.
            spannableString.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.question2).text = spannableString
            requireView().findViewById<View>(R.id.wheelViewGroup).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.layoutDid)
                    .background = resources.getDrawable(R.drawable.target_bg_option_normal)
            requireView().findViewById<TextView>(R.id.textDidExperience)
                    .setTextColor(Color.parseColor("#7B87FF"))
            requireView().findViewById<TextView>(R.id.descDidExperience)
                    .setTextColor(Color.parseColor("#8B90A7"))
            requireView().findViewById<View>(R.id.separator)
                    .background = ColorDrawable(Color.parseColor("#8B90A7"))
            requireView().findViewById<ConstraintLayout>(R.id.layoutDidNot)
                    .background = resources.getDrawable(R.drawable.target_bg_option_selected)
            requireView().findViewById<TextView>(R.id.textDidNotExperience)
                    .setTextColor(Color.parseColor("#ffffff"))
            requireView().findViewById<TextView>(R.id.descDidNotExperience)
                    .setTextColor(Color.parseColor("#ffffff"))
            requireView().findViewById<View>(R.id.separator1)
                    .background = ColorDrawable(Color.parseColor("#ffffff"))

            requireView().findViewById<View>(R.id.question2).visibility = View.VISIBLE
            val spannableString = SpannableString("Hello,崭新的小烤鸭~")
            spannableString.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.question2).text = spannableString
            // Hides the wheel, and the reset to the placeholder just below makes Next store a null
            // historyScore for a user without exam history.
            requireView().findViewById<View>(R.id.wheelViewGroup).visibility = View.GONE
            //归零
            requireView().findViewById<WheelView>(R.id.wheelView).currentItem = 0
        }
        changeNextStepButtonState()
    }

    private fun track(btnName: String) {
        ScoreTargetClickEvent.track("考试历史页", btnName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun handleSkipMessage(message: SkipMessage) {
        if (this.isVisible) {
            track("跳过")
        }
    }
}
