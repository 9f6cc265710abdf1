/*
 * Hosts two TopicTaskFragment pages in a ViewPager with tabs, under a transparent status bar with
 * dark icons and a back button. Each page loads its own task's data when it becomes the resumed
 * page.
 */
package com.galdefen.ielts.business.writing.topic

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.galdefen.ielts.business.writing.ArticleTabLayout
import com.galdefen.ielts.business.writing.R

class WritingTopicActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WritingTopicActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.writing_activity_writing_topic)
        // A transparent bar with light mode on lets the layout's background show behind dark
        // status icons.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            onBackPressed()
        }
        // Only the visible page reaches onResume under this behavior, so each TopicTaskFragment
        // starts its load when it is shown, not when it is created.
        findViewById<ViewPager>(R.id.view_pager).adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                // Page indexes map to task ids in reverse: page 0 loads task 1 and page 1 loads
                // task 0.
                return TopicTaskFragment.newInstance(1 - position)
            }

            override fun getCount(): Int {
                return 2
            }
        }
        findViewById<ArticleTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
    }
}
