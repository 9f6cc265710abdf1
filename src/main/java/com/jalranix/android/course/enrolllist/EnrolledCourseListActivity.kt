/*
 * Screen with three fixed tabs tied to a three-page ViewPager. initTabLayout must run before
 * initViewPager, because the pager's page-change listener needs the tabs that already exist. A tap
 * on a tab moves the pager, and a swipe selects the tab through TabLayoutOnPageChangeListener. The
 * tab list from CourseTabViewModel does not build tabs; it only turns on the reminder dots,
 * matched to tabs by position.
 */
package com.jalranix.android.course.enrolllist

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.service.R
import com.google.android.material.tabs.TabLayout

class EnrolledCourseListActivity : AppCompatActivity() {
    private lateinit var viewModel: CourseTabViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.activity_enrolled_course_list)

        // Scoped to this activity, so the ViewModel and its requests outlive rotation and end with
        // the activity.
        viewModel = ViewModelProvider(this).get(CourseTabViewModel::class.java)

        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.back_button).setOnClickListener { finish() }

        initTabLayout()
        initViewPager()

        // Entries are matched to tabs by index, so entry 0 drives the first tab; extra entries
        // beyond the three tabs are skipped because getTabAt returns null for them.
        viewModel.getCourseTabList().observe(this) { courseTabListResp ->
            courseTabListResp?.content?.forEachIndexed { index, courseTabResp ->
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.customView?.let {
                    val dot = it.findViewById<View>(R.id.dot)
                    // Only isRemind == 1 shows the dot; the dot keeps its layout visibility
                    // otherwise.
                    if (courseTabResp.isRemind == 1) {
                        dot.visibility = View.VISIBLE
                    } else {
                        dot.visibility
                    }
                }
            }

        }
    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.viewPager).adapter = EnrolledCoursePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayout)))
        findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        // With three pages, a limit of 3 keeps every page's fragment attached while swiping
        // between tabs.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun initTabLayout() {
        // Clears tabs from the layout before the three fixed tabs are added, so the TabLayout
        // holds only those three.
        findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        // Added before any tab exists, so this listener also receives the selection made when the
        // first tab is added.
        findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    updateTabTextView(tab!!, false)
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    updateTabTextView(tab!!, true)
                    // Drives the pager from the tab; the pager then reports the same position back
                    // to the TabLayout, which is already selected, so the loop ends there.
                    findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
                }
            })
        findViewById<TabLayout>(R.id.tabLayout).apply {
            val tab = newTab().apply {
                // The custom view shows the label through its own textView, so the label is set
                // both on the tab and on that view.
                setCustomView(R.layout.course_custom_tab_layout_tabview)
                text = "公开课/特训班"
                customView?.findViewById<AppCompatTextView>(R.id.textView)?.text =
                    "公开课/特训班"
            }
            addTab(tab)

            val tab2 = newTab().apply {
                setCustomView(R.layout.course_custom_tab_layout_tabview)
                text = "顾问推荐"
                customView?.findViewById<AppCompatTextView>(R.id.textView)?.text =
                    "顾问推荐"
            }
            addTab(tab2)

            val tab3 = newTab().apply {
                setCustomView(R.layout.course_custom_tab_layout_tabview)
                text = "精品课程"
                customView?.findViewById<AppCompatTextView>(R.id.textView)?.text =
                    "精品课程"
            }
            addTab(tab3)
        }

        // Sets the selected state on the first tab's custom view so that its view state matches
        // the tab chosen by default.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.customView?.isSelected = true
    }

    /**
     * Selected tabs get a bold label and a visible yellow dot; unselected ones get normal weight
     * and an INVISIBLE dot, which keeps its space so the label does not shift.
     */
    private fun updateTabTextView(tab: TabLayout.Tab, isSelect: Boolean) {
        if (isSelect) {
            tab.customView?.run {
                val textView = this.findViewById<TextView>(R.id.textView)
                val imageView = this.findViewById<ImageView>(R.id.yellowDot)
                imageView.visibility = View.VISIBLE
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                textView.text = tab.text
            }
        } else {
            tab.customView?.run {
                val textView = this.findViewById<TextView>(R.id.textView)
                val imageView = this.findViewById<ImageView>(R.id.yellowDot)
                imageView.visibility = View.INVISIBLE
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                textView.text = tab.text
            }
        }
    }


    companion object {
        /**
         * Starts the screen with no extras; every tab and page is built inside the activity
         * itself.
         */
        fun start(context: Context) {
            val intent = Intent(context, EnrolledCourseListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
