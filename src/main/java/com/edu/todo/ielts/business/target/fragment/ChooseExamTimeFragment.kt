/*
 * Lets the user pick an exam date, or say they are not sure, and stores the answer in the
 * activity-scoped ScoreTargetViewModel before moving on to the working-state step. A radio group
 * offers this year, next year or not sure. Both year choices show a month wheel and a day wheel,
 * and the day list is rebuilt from the chosen year and month. The selectedYear, selectedMonth and
 * selectedDay fields are written by the radio handler, showWheelView and the wheel listeners, and
 * are read only when the next button is pressed. Wheel listeners are attached from onResume to
 * onPause, and the EventBus subscription lasts from onCreate to onDestroy.
 */
package com.edu.todo.ielts.business.target.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.contrarywind.view.WheelView
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.target.ScoreTargetClickEvent
import com.edu.todo.ielts.business.target.ScoreTargetViewModel
import com.edu.todo.ielts.business.target.SkipMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

class ChooseExamTimeFragment : Fragment() {
    /**
     * Inflated once and returned again when the view is recreated, so the wheel and radio state
     * survive navigating back; the listeners are attached again on each onViewCreated.
     */
    private var cachedView: View? = null
    private lateinit var viewModel: ScoreTargetViewModel
    private lateinit var navController: NavController
    /**
     * Twelve month labels in calendar order, so wheel index i is month i+1, the same zero-based
     * numbering as Calendar.MONTH that selectedMonth uses.
     */
    private val monthList = "1月,2月,3月,4月,5月,6月,7月,8月,9月,10月,11月,12月".split(",").toMutableList()
    /**
     * Replaced by the calendar year in onActivityCreated; currentMonth is zero-based and
     * currentDay one-based, as Calendar returns them.
     */
    private var currentYear = 2020
    private var currentDay = 0
    private var currentMonth = 0
    /**
     * selectedMonth is a zero-based month index and selectedDay a one-based day; all three are
     * reset to 0 for not sure.
     */
    private var selectedYear = 0
    private var selectedMonth = 0
    private var selectedDay = 0


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the userInfo written here is the same object the other steps
        // read.
        viewModel = ViewModelProvider(requireActivity()).get(ScoreTargetViewModel::class.java)
        viewModel.updateProgress(50)
        navController = findNavController()
        // Today's date decides where the wheels start when this year is chosen.
        val c = Calendar.getInstance()
        currentYear = c[Calendar.YEAR]
        currentMonth = c[Calendar.MONTH]
        currentDay = c[Calendar.DAY_OF_MONTH]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole lifetime so handleSkipMessage receives SkipMessage,
        // and unregistered in onDestroy to match.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.target_fragment_choose_exam_time, container, false)
        }
        return cachedView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.nextStep).setOnClickListener {
            // Visible wheels mean a year was chosen; hidden wheels, as after not sure, store null.
            if (requireView().findViewById<View>(R.id.wheelMonth).visibility == View.VISIBLE &&
                requireView().findViewById<View>(R.id.wheelDay).visibility == View.VISIBLE) {
                // Only year, month and day are overwritten, so hour, minute and second keep the
                // current clock time and appear in the stored string.
                val c = Calendar.getInstance()
                c[Calendar.YEAR] = selectedYear
                c[Calendar.MONTH] = selectedMonth
                c[Calendar.DAY_OF_MONTH] = selectedDay
                viewModel.userInfo.examinationtime = DateFormat.format("yyyy-MM-dd HH:mm:ss", c).toString()
            } else {
                viewModel.userInfo.examinationtime = null
            }
            navController.navigate(R.id.target_action_target_chooseexamtimefragment_to_target_workingstatefragment)
            track("下一步")
        }
        // Any choice enables the next button; this year starts the month wheel at the current
        // month, next year at January (index 0).
        requireView().findViewById<RadioGroup>(R.id.chooseTime).setOnCheckedChangeListener { _, checkedId ->
            requireView().findViewById<AppCompatButton>(R.id.nextStep).isEnabled = true
            if (checkedId == R.id.thisYear) {
                selectedYear = currentYear
                showWheelView(selectedYear, currentMonth)
            } else if (checkedId == R.id.nextYear) {
                selectedYear = currentYear + 1
                showWheelView(selectedYear, 0)
            } else if (checkedId == R.id.notSure) {
                requireView().findViewById<AppCompatButton>(R.id.nextStep).isEnabled = true
                requireView().findViewById<View>(R.id.wheelMonth).visibility = View.GONE
                requireView().findViewById<View>(R.id.wheelDay).visibility = View.GONE
                selectedYear = 0
                selectedMonth = 0
                selectedDay = 0
            }
        }
        requireView().findViewById<WheelView>(R.id.wheelMonth).apply {
            isCyclic = true //是否可循环滚动
            itemsVisibleCount = 3
            setTypeface(Typeface.DEFAULT) //设置字体
            setLineSpacingMultiplier(3f) //设置间距倍数
            setTextColorCenter(Color.parseColor("#8B90A7")) //设置字体颜色
            setTextColorOut(Color.parseColor("#8B90A7")) //设置没有被选中的字体颜色。
            // Only the month wheel gets data here; the day wheel is filled by showWheelView and
            // the month listener once a year is known.
            adapter = ArrayWheelViewAdapter(monthList) //设置显示数据
        }
        requireView().findViewById<WheelView>(R.id.wheelDay).apply {
            isCyclic = true //是否可循环滚动
            itemsVisibleCount = 3
            setTypeface(Typeface.DEFAULT) //设置字体
            setLineSpacingMultiplier(3f) //设置间距倍数
            setTextColorCenter(Color.parseColor("#8B90A7")) //设置字体颜色
            setTextColorOut(Color.parseColor("#8B90A7")) //设置没有被选中的字体颜色。
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener receives the selected index, which is stored directly as the zero-based
        // month.
        requireView().findViewById<WheelView>(R.id.wheelMonth).setOnItemSelectedListener {
            selectedMonth = it
            // Changing the month rebuilds the day list so its length follows that month, and the
            // day is read back from the wheel, which keeps it within the new month.
            requireView().findViewById<WheelView>(R.id.wheelDay).adapter = (ArrayWheelViewAdapter(generateDayList(selectedYear, selectedMonth)))
            selectedDay = requireView().findViewById<WheelView>(R.id.wheelDay).currentItem + 1
        }
        requireView().findViewById<WheelView>(R.id.wheelDay).setOnItemSelectedListener {
            // Day index 0 is labelled day 1, hence the +1.
            selectedDay = it + 1
        }
    }

    /**
     * The day list is built before the month item is set, so the day wheel matches the month
     * shown. For next year the day is fixed to 1. For this year the wheel starts at index
     * currentDay: on day 10 it shows day 11.
     */
    private fun showWheelView(selectedYear: Int, selectedMonth: Int) {
        requireView().findViewById<View>(R.id.wheelMonth).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.wheelDay).visibility = View.VISIBLE
        requireView().findViewById<WheelView>(R.id.wheelDay).adapter =
            ArrayWheelViewAdapter(generateDayList(selectedYear, selectedMonth))
        requireView().findViewById<WheelView>(R.id.wheelMonth).currentItem = selectedMonth
        this.selectedMonth = selectedMonth
        // Index currentDay is labelled day currentDay+1. On a month's last day that index is past
        // the list, so the day is read back from the wheel.
        requireView().findViewById<WheelView>(R.id.wheelDay).currentItem =
            if (selectedYear == currentYear) currentDay else 0
        if (selectedYear != currentYear) {
            this.selectedDay = 1
        } else {
            this.selectedDay = requireView().findViewById<WheelView>(R.id.wheelDay).currentItem + 1
        }

    }

    /**
     * Makes one label per day, from 1 up to getActualMaximum(DAY_OF_MONTH) for a calendar set to
     * that year and month, each with the day suffix; month index 0 gives 31 labels.
     */
    private fun generateDayList(selectedYear: Int, selectedMonth: Int): ArrayList<String> {
        val list = ArrayList<String>()
        val c = Calendar.getInstance()
        c[Calendar.YEAR] = selectedYear
        c[Calendar.MONTH] = selectedMonth
        val day = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (i in 1..day) {
            list.add("${i}日")
        }
        return list
    }

    /**
     * Empty listeners stop wheel scrolling from changing the selection while the fragment is
     * paused, and onResume installs the real ones again.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<WheelView>(R.id.wheelDay).setOnItemSelectedListener { }
        requireView().findViewById<WheelView>(R.id.wheelMonth).setOnItemSelectedListener { }
    }


    /**
     * Several step fragments may be registered when a skip is posted; the isVisible check logs it
     * only from the page on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun handleSkipMessage(message: SkipMessage) {
        if (this.isVisible) {
            track("跳过")
        }
    }

    /**
     * Logs a click under this page's fixed label with the given button text.
     */
    private fun track(btnName: String) {
        ScoreTargetClickEvent.track("考试时间页",btnName)
    }
    companion object {
        @JvmStatic
        fun newInstance(): ChooseExamTimeFragment {
            return ChooseExamTimeFragment()
        }
    }
}
