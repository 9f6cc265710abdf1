/*
 * Shows a paged list of courses for one tab type, with data loaded through CourseTabViewModel. A
 * refresh asks for the page at offset 0, and the myCourseLiveViewData observer then builds or
 * replaces the adapter and stores the offset that comes back. A load-more request asks for the
 * page at that stored offset, and the loadMoreLiveViewData observer appends the result. A
 * non-empty recommendation result turns off both pull gestures and shows a child fragment instead.
 * The ViewModel must be created in onCreate before onViewCreated observes it, and onResume keeps
 * refreshing until a load succeeds.
 */
package com.jalranix.android.course.enrolllist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.framework.views.ViewState
import com.edu.todo.ielts.service.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import timber.log.Timber

class MyKeBiaoFragment : Fragment() {

    private lateinit var courseTabViewModel: CourseTabViewModel
    /**
     * Kept across view recreations so items survive, and stays null until the first result
     * arrives.
     */
    private var adapter: MyCourseListAdapter? = null
    /**
     * Start of the next page, copied from the last result's offset rather than counted here.
     */
    private var offset = 0
    /**
     * Page size, and a load-more page shorter than this means there are no more pages.
     */
    private var size = 10
    private var tabType = 0

    companion object {
        private const val TAB_TYPE = "tab_type"

        /**
         * onCreate reads the type back with requireArguments, which throws if the fragment was
         * built without arguments.
         */
        fun newInstance(type: Int) = MyKeBiaoFragment().apply {
            arguments = bundleOf(TAB_TYPE to type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courseTabViewModel = ViewModelProvider(this).get(CourseTabViewModel::class.java)
        tabType = requireArguments().getInt(TAB_TYPE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_kebiao_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<StateFrameLayout>(R.id.state_frame)
            .setOnReloadListener {
                refreshPage()
            }

        // The state frame observes the same data itself to switch between its loading, error and
        // content views.
        courseTabViewModel.myCourseLiveViewData.observe(
            viewLifecycleOwner, requireView().findViewById<StateFrameLayout>(R.id.state_frame)
        )

        courseTabViewModel.myCourseLiveViewData.observe(viewLifecycleOwner, {
            when (it.viewState) {
                ViewState.LOADING -> {
                }
                // An error ends the refresh as failed, and any other non-loading state ends it as
                // a success after 200 ms with noMoreData false.
                ViewState.OTHER_ERROR,
                ViewState.NET_ERROR,
                -> requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh(false)
                else -> requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh(200, true, false)
            }

            // A result with data turns both gestures back on, undoing any earlier turn-off by the
            // recommendation observer.
            it.data?.let {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .setEnableRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .setEnableLoadMore(true)
                // The first result builds the adapter from a mutable copy of the content, and
                // later results replace its data.
                if (adapter == null) {
                    adapter = MyCourseListAdapter(it.content.toMutableList(), tabType)
                    requireView().findViewById<RecyclerView>(R.id.list_view).adapter = adapter
                } else {
                    adapter?.setNewData(it.content)
                }
                offset = it.offset
            }
        })

        courseTabViewModel.loadMoreLiveViewData.observe(viewLifecycleOwner, {
            // With size 10, a page of 7 items gives true, a full page of 10 gives false, and
            // missing data gives true.
            val noMore = it.data?.let {
                it.content.size < size
            } ?: kotlin.run {
                true
            }

            // The offset only advances when data arrives, so after an error the next load-more
            // asks for the same page again.
            it.data?.let { result->
                adapter?.appendData(result.content)
                offset = result.offset
            }

            when (it.viewState) {
                ViewState.LOADING -> {
                }
                ViewState.OTHER_ERROR,
                ViewState.NET_ERROR,
                -> requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore(false)
                else -> {
                    // Ends at once with success, and a true noMore stops further load-more
                    // requests.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore(0, true, noMore)
                }
            }
        })

        courseTabViewModel.courseRecommendLiveData.observe(viewLifecycleOwner, {
            // The container is hidden when the content is null or empty.
            requireView().findViewById<View>(R.id.course_recommend_container).visibility =
                if (it?.content.isNullOrEmpty()) View.GONE else View.VISIBLE
            it?.content?.let { result ->
                if (result.isNotEmpty()) {
                    // Gestures stay off until a course result with data turns them back on.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableRefresh(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableLoadMore(false)
                    // commitNow runs the replacement synchronously inside this callback.
                    childFragmentManager.beginTransaction()
                        .replace(
                            R.id.course_recommend_container,
                            MyCourseCourseRecommendFragment.newInstance(result)
                        )
                        .commitNow();
                }
                Unit
            }
        })

        requireView().findViewById<RecyclerView>(R.id.list_view).layoutManager =
            LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(R.id.list_view)
            .addItemDecoration(CourseItemDecoration())

        // A recreated view's list takes the adapter that an earlier result built.
        requireView().findViewById<RecyclerView>(R.id.list_view).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    Timber.tag("MyCourse").d("onRefresh")
                    refreshPage()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    Timber.tag("MyCourse").d("onLoadMore")
                    loadMore()
                }
            })

        // Ends any refresh state after a 2000 ms delay.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .finishRefresh(2000)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshHeader(
                CourseHeader(requireContext())
            )

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshFooter(
                CourseFooter(requireContext())
            )
    }

    private fun refreshPage() {
        // Always restarts from offset 0, so the observer replaces the list instead of appending.
        courseTabViewModel.loadCourseData(tabType, 0, size, 1)
    }

    private fun loadMore() {
        // Uses the offset stored by the most recent result.
        courseTabViewModel.loadMoreCourseData(tabType, offset, size, 0)
    }

    override fun onResume() {
        super.onResume()
        // Nothing else starts the first load, so each resume retries until one load has succeeded.
        if (!courseTabViewModel.myCourseLiveViewData.isLoadSuccess) {
            refreshPage()
        }
    }
}
