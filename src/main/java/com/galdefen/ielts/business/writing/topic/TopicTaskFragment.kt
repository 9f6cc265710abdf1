/*
 * Shows the topics of one writing task: the task id comes from the fragment arguments, the view
 * model loads that task's categories and first topic page, and the result fills a tabbed
 * ViewPager. The view model is created in onCreate before any view callback uses it. Two observers
 * share the same LiveViewData. The StateFrameLayout shows loading, empty and error states, while
 * the lambda builds the pager. Loading starts from onResume or from the reload button, and both
 * call the same getPageData.
 */
@file:JvmName("TopicTaskFragmentKt")

package com.galdefen.ielts.business.writing.topic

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

private const val LOG_TAG = "写作真题"

class TopicTaskFragment : Fragment() {
    companion object {
        private const val TASK_ID = "task_id"
        fun newInstance(taskId: Int): TopicTaskFragment {
            val fragment = TopicTaskFragment()
            fragment.arguments = bundleOf(TASK_ID to taskId)
            return fragment
        }
    }

    private lateinit var topicTaskViewModel: TopicTaskViewModel
    private var taskId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle and a missing key both give 0, so a fragment made without newInstance
        // asks for task 0.
        taskId = arguments?.getInt(TASK_ID, 0) ?: 0
        // Scoping the view model to this fragment keeps loaded data when the ViewPager destroys
        // and recreates the fragment's view.
        topicTaskViewModel = ViewModelProvider(this).get(TopicTaskViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.writing_topic_task_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing the StateFrameLayout as the observer lets it switch between its loading, empty,
        // error and content states on every emission.
        topicTaskViewModel.topicTaskDataLiveData.observe(viewLifecycleOwner,
                requireView().findViewById<StateFrameLayout>(R.id.state_frame)
        )
        // A non-null emission builds a new adapter, so each successful reload replaces all pages.
        topicTaskViewModel.topicTaskDataLiveData.observe(viewLifecycleOwner) {
            val data = it?.data
            if (data != null) {
                requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
                        TopicTaskAdapter(
                                data, taskId, childFragmentManager
                        )
                // The tabs are bound only after the adapter is set, so they match the new pages.
                requireView().findViewById<WritingCategoryTabLayout>(R.id.tab_layout)
                        .setupWithViewPager(requireView().findViewById(R.id.view_pager))
            }
        }
        // The reload button repeats the same request for this fragment's taskId.
        requireView().findViewById<StateFrameLayout>(R.id.state_frame)
                .setOnReloadListener(object : StateFrameLayout.OnReloadListener {
                    override fun onReload(view: View) {
                        topicTaskViewModel.getPageData(taskId)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // The first resume starts the initial load, and returning to the page after a failure
        // retries it. A successful load is not fetched again.
        if (!topicTaskViewModel.topicTaskDataLiveData.isLoadSuccess) {
            topicTaskViewModel.getPageData(taskId)
        }
    }
}
