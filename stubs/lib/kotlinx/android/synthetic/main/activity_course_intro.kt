// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_course_intro.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.activity_course_intro

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.jalranix.android.course.courseintro.CourseBottomBar
import com.jalranix.android.course.courseintro.TimeCountdownLayout

/**
 * Each read calls findViewById again in this stub, unlike the plugin's Activity accessors, which
 * cache each view they have found.
 */
val Activity.stateFrameLayout: StateFrameLayout get() = findViewById(R.id.stateFrameLayout)
val Activity.collapsing_toolbar: CollapsingToolbarLayout get() = findViewById(R.id.collapsing_toolbar)
val Activity.bottomBar: CourseBottomBar get() = findViewById(R.id.bottomBar)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tv_bar: TextView get() = findViewById(R.id.tv_bar)
val Activity.appbar: AppBarLayout get() = findViewById(R.id.appbar)
val Activity.timeCountdown: TimeCountdownLayout get() = findViewById(R.id.timeCountdown)
val Activity.loadingGroup: View get() = findViewById(R.id.loadingGroup)
val Activity.intro: TextView get() = findViewById(R.id.intro)
val Activity.name: TextView get() = findViewById(R.id.name)
val Activity.time: TextView get() = findViewById(R.id.time)
val Activity.study_count: TextView get() = findViewById(R.id.study_count)
val Activity.classbj: ImageView get() = findViewById(R.id.classbj)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.tablayout: TabLayout get() = findViewById(R.id.tablayout)
