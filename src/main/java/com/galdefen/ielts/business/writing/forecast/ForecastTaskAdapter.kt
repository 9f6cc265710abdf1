/*
 * Supplies the pages of a view pager, one for each scene in the topic list, and each page is a
 * category fragment holding that scene's topics. Page titles are the scene names, and only the
 * visible fragment is resumed.
 */
package com.galdefen.ielts.business.writing.forecast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galdefen.ielts.business.writing.ForecastTopicList

internal class ForecastTaskAdapter(
        private val topicList: ForecastTopicList,
        fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // An empty scene code means the tab shows every topic
        val data = if (topicList.scenes!![position].sceneCode.isEmpty()) {
            topicList.content!!
        } else {
            // A non-empty code keeps only the topics whose sceneCode matches it; null content
            // gives an empty page.
            topicList.content?.filter { it.sceneCode == topicList.scenes!![position].sceneCode }?.toList() ?: emptyList()
        }
        return ForecastCategoryFragment.newInstance(data)
    }

    /**
     * With null scenes the count is 0, so getItem and getPageTitle are never asked for a page and
     * their `!!` is not reached.
     */
    override fun getCount(): Int {
        return topicList.scenes?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence {
        return topicList.scenes!![position].sceneName
    }
}
