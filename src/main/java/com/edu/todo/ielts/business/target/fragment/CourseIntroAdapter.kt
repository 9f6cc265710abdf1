/*
 * Pages through a fixed list of recommended courses, creating one CourseIntroFragment per position
 * from the course at that index. FragmentStatePagerAdapter keeps only nearby pages' fragments and
 * saves the state of the rest.
 */
package com.edu.todo.ielts.business.target.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.edu.todo.ielts.business.target.ScoreTargetApiService.RecommendCourse

/**
 * One CourseIntroFragment page per recommended course.
 */
class CourseIntroAdapter(val list: List<RecommendCourse>, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The list is fixed at construction, so the page count never changes for this adapter.
     */
    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Fragment = CourseIntroFragment.newInstance(list[position])
}
