/*
 * Builds one TopicTaskCategoryFragment per category, titled by its sceneName. Only position 0
 * receives the preloaded first page; other categories fetch their own. With resume-only-current
 * behavior, only the visible page is resumed.
 */
package com.galdefen.ielts.business.writing.topic

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

internal class TopicTaskAdapter(
    private val topicTaskData: TopicTaskData,
    private val taskId: Int,
    fm: FragmentManager
) : FragmentStatePagerAdapter(
    fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    override fun getItem(position: Int): Fragment {
        return TopicTaskCategoryFragment.newInstance(
           taskId,
            topicTaskData.categoryList[position].sceneCode,
            if (position == 0) topicTaskData.pageOneData else null
        )
    }

    override fun getCount(): Int {
        return topicTaskData.categoryList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return topicTaskData.categoryList[position].sceneName
    }


}
