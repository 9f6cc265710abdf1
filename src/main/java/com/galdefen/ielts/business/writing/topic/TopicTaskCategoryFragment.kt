/*
 * Shows one category's topics and pages through them. onCreate reads the arguments and gets the
 * fragment-scoped ViewModel. onViewCreated binds TopicAdapter and observes the first-page data,
 * which comes either from the arguments or from a request. Scrolling to the end calls loadMore,
 * which observes a fresh request and appends its page, while pageIndex in the ViewModel sets each
 * later offset.
 */
package com.galdefen.ielts.business.writing.topic

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.framework.views.ViewState
import com.galdefen.ielts.business.writing.R
import com.galdefen.ielts.business.writing.WritingTopicList
import timber.log.Timber

private const val LOG_TAG = "写作真题"

/**
 * One category page of past exam topics, loaded by TopicTaskCategoryViewModel in pages of 20; the
 * next page loads when the list is scrolled to its end. The first category gets its first page from
 * TopicTaskFragment.
 */
class TopicTaskCategoryFragment : Fragment(R.layout.writing_topic_task_category_fragment) {
    private lateinit var viewModel: TopicTaskCategoryViewModel
    /**
     * The adapter is created with the fragment, so it outlives a destroyed view and is bound again
     * to each new RecyclerView.
     */
    private val topicAdapter = TopicAdapter()
    private var taskId = 0
    private var sceneCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = requireArguments().getInt(TASK_ID)
        sceneCode = requireArguments().getString(SCENE_CODE).orEmpty()
        viewModel = ViewModelProvider(this).get(TopicTaskCategoryViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        topicAdapter.bindToRecyclerView(recyclerView)
        topicAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadMore()
            }
        }, recyclerView)

        val stateFrame = view.findViewById<StateFrameLayout>(R.id.state_frame)
        // The state frame observes the same data as its own observer, apart from the data observer
        // below.
        viewModel.topicListLiveData.observe(viewLifecycleOwner, stateFrame)
        // This runs for every first-page value, including one preloaded from the arguments that
        // never passed through getTopicList.
        viewModel.topicListLiveData.observe(viewLifecycleOwner) {
            it.data?.let { page ->
                topicAdapter.setNewData(page.content)
                // The first page is in; the next request starts at offset PAGE_SIZE.
                viewModel.pageIndex = 1
                checkEnd(page)
            }
        }
        stateFrame.setOnReloadListener(object : StateFrameLayout.OnReloadListener {
            override fun onReload(view: View) {
                viewModel.getTopicList(taskId, sceneCode)
            }
        })

        // The value is null only the first time a view is made for this ViewModel. After the view
        // is recreated, the retained page is delivered again instead of being fetched again.
        if (viewModel.topicListLiveData.value == null) {
            val pageOneData = requireArguments().getParcelable<WritingTopicList>(PAGE_ONE_DATA)
            if (pageOneData != null) {
                viewModel.topicListLiveData.setData(pageOneData)
            } else {
                viewModel.getTopicList(taskId, sceneCode)
            }
        }
    }

    private fun loadMore() {
        // Each call observes a new LiveViewData whose first value is LOADING.
        viewModel.getMoreTopic(taskId, sceneCode).observe(viewLifecycleOwner) {
            val page = it.data
            when {
                page != null -> {
                    topicAdapter.addData(page.content.orEmpty())
                    topicAdapter.loadMoreComplete()
                    checkEnd(page)
                }
                // An empty page ends paging. LOADING is skipped, and any other state without data
                // marks the load as failed.
                it.viewState == ViewState.EMPTY -> topicAdapter.loadMoreEnd(false)
                it.viewState != ViewState.LOADING -> {
                    Timber.tag(LOG_TAG).d("load more failed: %s", sceneCode)
                    topicAdapter.loadMoreFail()
                }
            }
        }
    }

    private fun checkEnd(page: WritingTopicList) {
        // For example, offset 40 plus 20 items reaches a total of 60, so paging ends, while offset
        // 0 plus 20 of 45 keeps it open. Null content counts as zero items.
        if (page.offset + page.content.orEmpty().size >= page.total) {
            topicAdapter.loadMoreEnd(false)
        }
    }

    companion object {
        private const val TASK_ID = "task_id"
        private const val SCENE_CODE = "scene_code"
        private const val PAGE_ONE_DATA = "page_one_data"

        fun newInstance(taskId: Int, sceneCode: String, pageOneData: WritingTopicList?): Fragment =
            TopicTaskCategoryFragment().apply {
                arguments = Bundle().apply {
                    putInt(TASK_ID, taskId)
                    putString(SCENE_CODE, sceneCode)
                    // A null page is stored too, and onViewCreated then requests the first page
                    // itself.
                    putParcelable(PAGE_ONE_DATA, pageOneData)
                }
            }
    }
}
