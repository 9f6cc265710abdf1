/*
 * Shows the course page as a tab strip over a ViewPager, with one tab and one
 * CourseTabCellFragment page per course type from CourseViewModel. Each emission of
 * coursePageLiveData rebuilds the tabs and the pager adapter, and state_frame observes the same
 * data. Tab taps move the pager and swipes select tabs. Login, logout, reload and resuming without
 * a successful load all call getData again.
 */
package com.galdefen.writing.home.coursetab

import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.google.android.material.tabs.TabLayout
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.writing.R

import kotlinx.android.synthetic.main.fragment_course.*

/**
 * 课程
 */
class CourseTabFragment : Fragment(), UserManager.LoginListener {
    // Set while building tabs to the tab whose entity id is 26; a rebuild without such a tab
    // leaves the earlier value in place.
    private var microCourseTab: TabLayout.Tab? = null

    // Created in onCreate, which runs before onViewCreated registers the login listener and the
    // observers that use it.
    private lateinit var viewModel: CourseViewModel

    // Recomputed on every tab selection from the tab's tag, which holds the course type id stored
    // while building tabs.
    private var isAtMicroCourseTab = false

    // Login and logout both refetch, so the observer below rebuilds the tabs.
    override fun onUserLogin(loginType: UserManager.LoginType, user: User) {
        viewModel.getData()
    }

    override fun onUserLogout(logOutReason: UserManager.LogOutReason, user: User) {
        viewModel.getData()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         */
        @JvmStatic
        fun newInstance(): CourseTabFragment {
            val fragment = CourseTabFragment()
            val args = Bundle()

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the view model and its loaded data outlive a rebuild of the
        // fragment's views.
        viewModel = ViewModelProvider(this).get(CourseViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        myCourseList.setOnClickListener {
            AppActionHandler.handleInnerAction(requireActivity(), Uri.parse("todoenapp://open/course/own"))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tag is a boxed Int, and == compares it to 26 with equals.
                isAtMicroCourseTab = tab.tag == 26
                // Together with the pager listener added below, this keeps tab and page in step in
                // both directions.
                viewPager.currentItem = tab.position
                updateTabTextView(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabTextView(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            // Every tab gets the custom tab view while the tabs are built; without it the !!
            // throws. Selected tabs hide the dot, show the yellow marker and use bold 17sp text;
            // unselected tabs use normal 14sp text with the marker INVISIBLE, so it keeps its
            // space.
            private fun updateTabTextView(tab: TabLayout.Tab, isSelect: Boolean) {
                if (isSelect) {
                    val textView = tab.customView!!.findViewById<TextView>(R.id.textView)
                    val yellowDot = tab.customView!!.findViewById<ImageView>(R.id.yellowDot)
                    val dot = tab.customView!!.findViewById<View>(R.id.dot)
                    if (dot.visibility == View.VISIBLE) {
                        dot.visibility = View.GONE
                    }
                    yellowDot.visibility = View.VISIBLE
                    textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textView.text = tab.text
                    textView.textSize = 17f
                } else {
                    val textView = tab.customView!!.findViewById<TextView>(R.id.textView)
                    val yellowDot = tab.customView!!.findViewById<ImageView>(R.id.yellowDot)
                    yellowDot.visibility = View.INVISIBLE
                    textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    textView.text = tab.text
                    textView.textSize = 14f
                }
            }
        })

        // Selects the matching tab on a swipe, which in turn fires onTabSelected above.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            // Logs a fixed label for positions 0, 1 and 2, and a fourth label for any other
            // position.
            override fun onPageSelected(position: Int) {
                val text = when (position) {
                    0 -> "特训班tab"
                    1 -> "公开课tab"
                    2 -> "精品课tab"
                    else -> "微课堂tab"

                }
                ButtonClickEvent("课程").track(text)
            }
        })

        viewModel.coursePageLiveData.observe(viewLifecycleOwner, Observer {
            // Only the first two course types become tabs and pages, and null data leaves the
            // current tabs untouched. Tabs are cleared first, so a refetch replaces them rather
            // than appending to them.
            it.data?.take(2)?.let { courseTypeList ->
                tabLayout.removeAllTabs()
                val tabList = courseTypeList.map { entity ->
                    var tab = tabLayout.newTab()
                    tab.setCustomView(R.layout.custom_tab_layout_tabview)
                    tab.text = generateCourseTypeTitle(entity.type)
                    // The custom layout's own textView is filled by hand with the tab title.
                    val textView = tab.customView?.findViewById<AppCompatTextView>(R.id.textView)
                    textView?.text = tab.text
                    tab.tag = entity.id
                    if (entity.id == 26)
                        microCourseTab = tab
                    tab
                }
                // Adding the first tab to an empty TabLayout selects it, which runs onTabSelected
                // and styles it.
                tabList.forEach {
                    tabLayout.addTab(it)
                }
                // Sets a new adapter on every emission. getItem reads the captured list, so page n
                // gets the n-th course type id. Only the visible page's fragment is resumed.
                viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    override fun getItem(position: Int): Fragment {
                        return CourseTabCellFragment.newInstance(position, courseTypeList[position].id)
                    }
                    override fun getCount(): Int {
                        return courseTypeList.size
                    }
                }
            }
        })

        // state_frame observes the same live data, so it follows each loading, empty and error
        // state set by the view model.
        viewModel.coursePageLiveData.observe(viewLifecycleOwner, state_frame)

        state_frame.setOnReloadListener(object : StateFrameLayout.OnReloadListener {
            override fun onReload(view: View) {
                viewModel.getData()
            }

        })

        // Registered per view and removed in onDestroyView, so callbacks only arrive while the
        // views they refresh exist.
        requireContext().getUserManager().addLoginListener(this)

    }

    override fun onResume() {
        super.onResume()
        // Retries on each resume until a load has succeeded.
        if (!viewModel.coursePageLiveData.isLoadSuccess) {
            viewModel.getData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().getUserManager().removeLoginListener(this)
    }

    private fun getMicroCourseSize() {
    }

    private fun generateCourseTypeTitle(type: String): String {
        return type
    }

}
