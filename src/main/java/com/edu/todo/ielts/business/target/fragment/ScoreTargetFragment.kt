/*
 * Lets the user pick a target score from a multi-line radio group and stores it in the
 * activity-scoped ScoreTargetViewModel. It then navigates to the recommended courses page, which
 * reads the same userInfo.target. The checked button's label is kept in a field until the
 * next-step button is pressed; at that point it is trimmed, written to userInfo, saved and
 * followed by navigation. The fragment stays registered with EventBus from onCreate to onDestroy
 * so that skip messages can be tracked.
 */
package com.edu.todo.ielts.business.target.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.edu.todo.ielts.business.target.MultiLineRadioGroup
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.target.ScoreTargetClickEvent
import com.edu.todo.ielts.business.target.ScoreTargetViewModel
import com.edu.todo.ielts.business.target.SkipMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScoreTargetFragment : Fragment() {
    private lateinit var viewModel: ScoreTargetViewModel
    private lateinit var navController: NavController
    /**
     * Full label text of the checked radio button; null until the user checks one.
     */
    private var targetScore: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.target_fragment_score_target, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(
            ScoreTargetViewModel::class.java
        )
        // Sets the shared progress value to 100 for this step.
        viewModel.updateProgress(100)
        navController = findNavController()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration and unregistration are paired on onCreate and onDestroy, so the subscriber
        // outlives each view it creates.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun handleSkipMessage(message: SkipMessage) {
        // The subscription is active even while the page is not showing, so a skip is counted only
        // when this fragment is visible.
        if (isVisible) {
            track("跳过")
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MultiLineRadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
                targetScore = group.findViewById<RadioButton>(checkedId).text.toString()
                // The next-step button is enabled only once a choice exists.
                requireView().findViewById<AppCompatButton>(R.id.nextStep).isEnabled = true
            }
        requireView().findViewById<View>(R.id.nextStep).setOnClickListener {
            // The label's last character is dropped, so a four-character label keeps its first
            // three; a null targetScore sets target to null.
            viewModel.userInfo.target = targetScore?.substring(
                0,
                targetScore!!.length - 1
            )
            viewModel.saveUserInfo()
            // userInfo is updated in place on the shared ViewModel before navigating, so the
            // recommended courses page builds its tip from the new target.
            navController.navigate(R.id.target_action_target_scoretargetfragment_to_target_recommendcoursesfragment)
            track("完成")
        }
    }

    private fun track(btnName: String) {
        ScoreTargetClickEvent.track("目标分数页", btnName)
    }

    companion object {
        @JvmStatic
        fun newInstance(): ScoreTargetFragment {
            return ScoreTargetFragment()
        }
    }
}
