/*
 * Shows one writing task for one month as tabs over a view pager, reading both ids from the
 * arguments set by newInstance. A fragment-scoped view model holds the topic list, and its live
 * data is observed twice: by the state frame, which displays loading and failure states, and by a
 * callback that installs a fresh pager adapter whenever data arrives. A fetch is started on resume
 * until one load succeeds, and again whenever the state frame asks to reload.
 */
package com.galdefen.ielts.business.writing.forecast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.galdefen.ielts.business.writing.R
import com.galdefen.ielts.business.writing.WritingCategoryTabLayout

private const val LOG_TAG = "写作机经- 写作真题的大作文/小作文页面"

class ForecastTaskFragment : Fragment() {
    private lateinit var forecastTaskViewModel: ForecastTaskViewModel
    private var taskId = 0
    private lateinit var monthId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to task 0 and an empty month id, which are then passed
        // unchanged to the request.
        taskId = arguments?.getInt(TASK_ID, 0) ?: 0
        monthId = arguments?.getString(MONTH_ID) ?: ""

        forecastTaskViewModel = ViewModelProvider(
                this
        ).get(ForecastTaskViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.writing_forecast_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The state frame is itself the observer here, so it follows every state the view model
        // sets.
        forecastTaskViewModel.forecastTopicListLiveData.observe(
                this,
                requireView().findViewById<StateFrameLayout>(R.id.state_frame)
        )
        // Only states that carry data rebuild the pager; a new adapter is created each time, and
        // the tab layout is linked to the same pager after it.
        forecastTaskViewModel.forecastTopicListLiveData.observe(this) {
            it.data?.let { topicList ->
                requireView().findViewById<ViewPager>(R.id.prob_view_pager).adapter =
                        ForecastTaskAdapter(topicList, childFragmentManager)
                requireView().findViewById<WritingCategoryTabLayout>(R.id.tab_layout)
                        .setupWithViewPager(requireView().findViewById(R.id.prob_view_pager))
            }
        }
        requireView().findViewById<StateFrameLayout>(R.id.state_frame)
                .setOnReloadListener(object : StateFrameLayout.OnReloadListener {
                    override fun onReload(view: View) {
                        forecastTaskViewModel.getPageData(monthId, taskId)
                    }
                })
    }

    /**
     * Checking isLoadSuccess stops a completed load from being fetched again on every return to
     * the screen, while a screen that has not loaded yet retries.
     */
    override fun onResume() {
        super.onResume()
        if (!forecastTaskViewModel.forecastTopicListLiveData.isLoadSuccess) {
            forecastTaskViewModel.getPageData(monthId, taskId)
        }
    }

    companion object {
        private const val MONTH_ID = "month_id"
        private const val TASK_ID = "task_id"

        fun newInstance(monthId: String, taskId: Int) =
                ForecastTaskFragment().apply {
                    arguments = bundleOf(MONTH_ID to monthId, TASK_ID to taskId)
                }
    }
}
