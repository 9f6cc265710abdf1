/*
 * Shows one tab page of a course list. The page reads its course type from the fragment arguments
 * and asks its own CourseTabCellViewModel for the data. It then draws the result in a two-column
 * grid, with each category's header row followed by that category's items. For course type 26, the
 * first category is drawn as a teacher banner above the list. The list is reloaded by
 * pull-to-refresh, the state frame's reload action, onResume when there has been no successful
 * load yet, EventBus enrollment and payment messages, and login or logout. The adapter is built in
 * onViewCreated and must exist before onActivityCreated starts observing the data.
 */
package com.galdefen.writing.home.coursetab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.jalranix.android.course.courseintro.CourseIntroActivity
import com.jalranix.android.course.enroll.EnrollSuccessMessage
import com.jalranix.android.course.enroll.EnrollViewModel
import com.jalranix.android.course.enrolllist.CourseTabItemDecorationFactory
import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.order.PayBill
import com.galdefen.writing.R
import kotlinx.android.synthetic.main.course_tab_cell_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * tab的子页面
 *
 * [CourseTabCellViewModel]
 */
class CourseTabCellFragment : Fragment() {
    /**
     * Read from the arguments in onCreate, and 0 if absent; it selects the adapter, the span rule,
     * the item decoration and the request parameter.
     */
    private var courseType: Int = 0
    private var index: Int = 0
    /**
     * Set in onCreate; callers use safe calls, so a reload requested before then does nothing.
     */
    private var tabCellViewModel: CourseTabCellViewModel? = null
    private lateinit var enrollViewModel: EnrollViewModel
    /**
     * Built in onViewCreated from courseType; the span lookup and the LiveData observer both read
     * it, so they must run after that.
     */
    private lateinit var adapter: CourseCellAdapter

    companion object {
        private const val COURSE_TYPE = "course_type"
        private const val INDEX = "index"
        /**
         * Arguments are kept in the bundle, so the system can restore index and courseType when it
         * recreates the fragment.
         */
        fun newInstance(index: Int, courseType: Int): Fragment {
            return CourseTabCellFragment().apply {
                arguments = bundleOf(
                    INDEX to index,
                    COURSE_TYPE to courseType
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, e.g. not through
        // newInstance.
        courseType = requireArguments().getInt(COURSE_TYPE, 0)
        index = requireArguments().getInt(INDEX, 0)
        // Scoped to this fragment, so each tab page holds its own view model and list.
        tabCellViewModel = ViewModelProvider(this).get(CourseTabCellViewModel::class.java)
        enrollViewModel = ViewModelProvider(this).get(EnrollViewModel::class.java)
        // Paired with the unregister in onDestroy, so both subscriber methods stay active for the
        // whole fragment lifetime, including while its view is destroyed.
        EventBus.getDefault().register(this)

        UserManager.getInstance(requireContext()).addLoginListener(CourseTabCellLoginListener())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(message: EnrollSuccessMessage) {
        Timber.tag("课程页tab").i("免费课程报名成功，刷新页面,$courseType")
        tabCellViewModel?.getData(courseType)
    }

    /**
     * Any PayBill posted on the bus triggers the same refetch, whichever course it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePayBillEvent(payBill: PayBill) {
        Timber.tag("课程页tab").i("收到账单，刷新页面,$payBill")
        tabCellViewModel?.getData(courseType)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.course_tab_cell_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Type 20 gets SelectedCourseCellAdapter, type 26 gets MicroCourseAdapter, and any other
        // value gets PublicCourseCellAdapter.
        adapter = when (courseType) {
            20 -> SelectedCourseCellAdapter()
            26 -> MicroCourseAdapter()
            else -> PublicCourseCellAdapter()
        }

        // The adapter shares this fragment's EnrollViewModel and lifecycle, so its rows use the
        // same enrollment state.
        adapter.viewModel = enrollViewModel
        adapter.lifecycleOwner = this

        requireView().recyclerView.adapter = adapter

        //courseType为20时非header的item占1列，其余都占满2列
        val layoutManager = GridLayoutManager(requireContext(), 2).apply {
            // Example: with courseType 20, a header at position 0 spans 2 and the item rows after
            // it span 1, so items sit two per row; with type 26, every position spans 2.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.getItemViewType(position) == RecyclerViewItem.ItemType.TYPE_HEADER.ordinal
                        || courseType != 20
                    ) {
                        2
                    } else {
                        1
                    }
                }
            }
        }
        requireView().recyclerView.layoutManager = layoutManager

        requireView().recyclerView.addItemDecoration(
            CourseTabItemDecorationFactory.create(
                courseType
            )
        )
        val refreshLayout = requireView().refreshLayout
        // The observer ends the refresh animation with finishRefresh(200) once data arrives.
        refreshLayout.setOnRefreshListener {
            tabCellViewModel?.getData(courseType)
        }
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.finishRefresh(2000)
        refreshLayout.setRefreshHeader(CourseHeader(requireContext()))
        refreshLayout.setRefreshFooter(CourseFooter(requireContext()))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // is re-added for each new view.
        tabCellViewModel!!.courseListLiveData.observe(viewLifecycleOwner, Observer {
            // Stamped on every emission, including loading and error states, before the data
            // check.
            adapter.requestMillis = System.currentTimeMillis()
            // Emissions without a data payload skip the list update.
            it?.data?.also {
                requireView().refreshLayout.finishRefresh(200)
                // Example: with 3 types, types[0] fills the banner and types 1 to 2 fill the list;
                // the view model only sets data when types is non-empty, so index 0 exists.
                if (courseType == 26) {
                    //头部banner
                    val entity = it.types[0]
                    val banner = CourseItemBanner(requireContext())
                    banner.setData(entity.data)
                    val layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    banner.layoutParams = layoutParams
                    // Clearing first makes each emission replace the banner rather than stack a
                    // new one.
                    requireView().containerLayout.removeAllViews()
                    requireView().containerLayout.addView(banner)
                    // The first callback argument is turned into the id string passed to
                    // CourseIntroActivity.
                    banner.itemClickListener = { position, _ ->
                        startTeacherActivity(position.toString())
                        //埋点
                        ButtonClickEvent("微课堂tab页").track("老师轮播点击")
                    }
                    //item列表
                    val list = it.types.subList(1, it.types.size)
                    adapter.setNewData(convertData(list))
                } else {
                    adapter.setNewData(convertData(it.types))
                }
                adapter.notifyDataSetChanged()
            }
        })

        // The state frame receives every state the view model posts, alongside the observer above.
        tabCellViewModel!!.courseListLiveData.observe(viewLifecycleOwner, requireView().state_frame)
        requireView().state_frame.setOnReloadListener(object :
            StateFrameLayout.OnReloadListener {
            override fun onReload(view: View) {
                tabCellViewModel?.getData(courseType)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Refetches on first display and after a failed load; returning to a tab that loaded
        // successfully does not reload it.
        if ((tabCellViewModel == null) || (!tabCellViewModel!!.courseListLiveData.isLoadSuccess)) {
            tabCellViewModel?.getData(courseType)
        }
    }

    /**
     * @see CourseCategoryEntity 一级类型分类
     * @see CourseListItemEntity 详情展示
     * @see CourseItemHeaderEntity 二级类型
     */
    private fun convertData(courseList: List<CourseCategoryEntity>): List<RecyclerViewItem> {
        // Example: categories A with 2 items and B with 1 give [header A, A1 index 1, A2 index 2
        // last, header B, B1 index 1 last].
        val items: MutableList<RecyclerViewItem> = mutableListOf()

        // An empty category list yields an empty item list, with no headers.
        if (courseList.isEmpty()) return items

        items.clear()
        courseList.forEach { category ->
            items.add(CourseItemHeaderEntity(category.name))
            // A category whose data is null adds only its header.
            category.data?.forEachIndexed { index, entity ->
                entity.index = index + 1;
                entity.isCategoryLastItem = index == category.data?.lastIndex
                // The response entities are changed in place, since they are the same objects
                // added to the list.
                entity.itemType = getItemType(courseType)
                items.add(entity)
            }
        }

        return items
    }

    /**
     * Scans every ItemType; the last one whose courseType matches wins, and TYPE_ITEM is used if
     * none match.
     */
    private fun getItemType(courseType: Int): RecyclerViewItem.ItemType {
        var type: RecyclerViewItem.ItemType = RecyclerViewItem.ItemType.TYPE_ITEM
        RecyclerViewItem.ItemType.values().forEach { item ->
            if (item.courseType == courseType) {
                type = item
            }
        }

        return type
    }

    private fun startTeacherActivity(id: String) {
        CourseIntroActivity.startActivity(requireContext(), id)
    }

    /**
     * 登录或退出后重新加载本页（课程的报名状态随用户变化）
     */
    inner class CourseTabCellLoginListener : UserManager.LoginListener {
        override fun onUserLogin(loginType: UserManager.LoginType, user: User) {
            tabCellViewModel?.getData(courseType)
        }

        override fun onUserLogout(logOutReason: UserManager.LogOutReason, user: User) {
            tabCellViewModel?.getData(courseType)
        }
    }
}
