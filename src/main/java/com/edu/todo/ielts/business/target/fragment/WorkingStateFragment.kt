/*
 * Collects a learner's status and, for some statuses, a grade as a two-step choice. It then stores
 * both in the activity-shared ScoreTargetViewModel and navigates to the score target screen.
 * Choosing a status in radioGroup clears grade and calls changeSubordinateRadioGroup. That either
 * relabels the option buttons from one of the companion grade arrays or hides the second group for
 * doctor and onJob. nextStep is enabled only once a grade is picked or a status without grades is
 * chosen. The fragment is registered on the default EventBus from onCreate to onDestroy.
 */
package com.edu.todo.ielts.business.target.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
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

class WorkingStateFragment : Fragment() {
    /**
     * Keeps the inflated layout so a repeated onCreateView returns the same view instead of
     * inflating a new one.
     */
    private var cachedView: View? = null
    /**
     * workState and grade hold the texts of the checked buttons and reach viewModel.userInfo only
     * when nextStep is clicked.
     */
    private var workState: String? = null
    private var grade: String? = null

    private lateinit var viewModel: ScoreTargetViewModel
    private lateinit var navController: NavController

    // The view does not exist yet here; the map is rebuilt in onViewCreated.
    private var optionButtonMap: Map<Int, RadioButton?> = mapOf(
        0 to view?.findViewById<RadioButton>(R.id.option1),
        1 to view?.findViewById<RadioButton>(R.id.option2),
        2 to view?.findViewById<RadioButton>(R.id.option3),
        3 to view?.findViewById<RadioButton>(R.id.option4),
        4 to view?.findViewById<RadioButton>(R.id.option5),
        5 to view?.findViewById<RadioButton>(R.id.option6),
    )

    /**
     * Set to the grade array currently shown, or null once the second group is hidden.
     */
    private var currentGrades: Array<String>? = null

    companion object {
        @JvmStatic
        fun newInstance() = WorkingStateFragment()

        /**
         * Each array has at most five labels against six option buttons, so at least one button is
         * always hidden; universityGrades fills option1 to option5 and hides option6.
         */
        val middleSchoolGrades = arrayOf("初一", "初二", "初三", "其他")
        val highSchoolGrades = arrayOf("高一", "高二", "高三")
        val universityGrades = arrayOf("大一", "大二", "大三", "大四", "其他")
        val masterGrades = arrayOf("研一", "研二", "研三")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (null == cachedView) {
            cachedView = inflater.inflate(
                R.layout.target_fragment_working_state,
                container,
                false
            )
        }
        return cachedView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the other fragments of the flow share the same userInfo and
        // progress.
        viewModel = ViewModelProvider(requireActivity()).get(ScoreTargetViewModel::class.java)
        viewModel.updateProgress(75)

        navController = findNavController()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keys 0 to 5 are the array indices that setOptionButtons uses to place each label.
        optionButtonMap = mapOf(
            0 to view?.findViewById<RadioButton>(R.id.option1),
            1 to view?.findViewById<RadioButton>(R.id.option2),
            2 to view?.findViewById<RadioButton>(R.id.option3),
            3 to view?.findViewById<RadioButton>(R.id.option4),
            4 to view?.findViewById<RadioButton>(R.id.option5),
            5 to view?.findViewById<RadioButton>(R.id.option6),
        )

        view.findViewById<MultiLineRadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(checkedId)
            workState = radioButton?.text.toString()
            // Cleared so a grade picked under the previous status cannot be submitted with the new
            // one.
            grade = null
            changeSubordinateRadioGroup(checkedId)
        }

        view.findViewById<MultiLineRadioGroup>(R.id.subordinateRadioGroup).setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(checkedId)
            grade = radioButton?.text.toString()
            view?.findViewById<AppCompatButton>(R.id.nextStep)?.isEnabled = true
        }

        view?.findViewById<AppCompatButton>(R.id.nextStep)?.let {
            it.setOnClickListener {
                viewModel.userInfo.grade = grade
                viewModel.userInfo.workstate = workState

                navController.navigate(R.id.target_action_target_workingstatefragment_to_target_scoretargetfragment)

                track("下一步")
            }
        }
    }

    private fun changeSubordinateRadioGroup(checkedId: Int) {
        if (checkedId == R.id.middleSchool) {
            setOptionButtons(middleSchoolGrades)
        } else if (checkedId == R.id.highSchool) {
            setOptionButtons(highSchoolGrades)
        } else if (checkedId == R.id.university) {
            setOptionButtons(universityGrades)
        } else if (checkedId == R.id.master) {
            setOptionButtons(masterGrades)
        } else if (checkedId == R.id.doctor || checkedId == R.id.onJob) {
            currentGrades = null
            view?.findViewById<MultiLineRadioGroup>(R.id.subordinateRadioGroup)?.visibility = View.GONE
            view?.findViewById<View>(R.id.divider)?.visibility = View.GONE
            view?.findViewById<AppCompatButton>(R.id.nextStep)?.isEnabled = true
        }
    }

    private fun setOptionButtons(array: Array<String>) {
        // Stays disabled until a button in the subordinate group is checked.
        view?.findViewById<AppCompatButton>(R.id.nextStep)?.isEnabled = false
        currentGrades = array
        view?.findViewById<MultiLineRadioGroup>(R.id.subordinateRadioGroup)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.divider)?.visibility = View.VISIBLE
        (0 until array.size).forEach {
            optionButtonMap[it]?.apply {
                visibility = View.VISIBLE
                text = array[it]
                isChecked = false
            }
        }
        (array.size until optionButtonMap.size).forEach {
            optionButtonMap[it]?.apply {
                // INVISIBLE rather than GONE, so hidden buttons still take up their space.
                visibility = View.INVISIBLE
                isChecked = false
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun handleSkipMessage(message: SkipMessage) {
        // Only a visible instance reports the skip, so a registered fragment that is off screen
        // sends no event.
        if (isVisible) {
            track("跳过")
        }
    }

    private fun track(btnName: String) {
        // Every event from this fragment uses the same page name, with only the button name
        // varying.
        ScoreTargetClickEvent.track("学员身份页", btnName)
    }
}
