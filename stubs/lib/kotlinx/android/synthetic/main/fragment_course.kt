// Stands in for the kotlin-android-extensions synthetic accessors of layout fragment_course.
package kotlinx.android.synthetic.main.fragment_course

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.galdefen.writing.R
import com.google.android.material.tabs.TabLayout

/**
 * With no fragment view, requireView throws here, unlike the plugin's accessors, which give null.
 */
val Fragment.myCourseList: View get() = requireView().findViewById(R.id.myCourseList)
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
val Fragment.viewPager: ViewPager get() = requireView().findViewById(R.id.viewPager)
val Fragment.state_frame: StateFrameLayout get() = requireView().findViewById(R.id.state_frame)
