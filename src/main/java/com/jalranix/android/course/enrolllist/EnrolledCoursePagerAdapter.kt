/*
 * Supplies the three pages, one per tab, by passing the position to MyKeBiaoFragment; only the
 * visible page is resumed, and the count must match the three tabs.
 */
package com.jalranix.android.course.enrolllist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class EnrolledCoursePagerAdapter(manager: FragmentManager) :
    FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = 3
    override fun getItem(position: Int): Fragment = MyKeBiaoFragment.newInstance(position)
}
