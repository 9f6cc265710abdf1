/*
 * Shows one scene's forecast topics in a vertical RecyclerView built in code. The topics arrive
 * through the fragment arguments set by newInstance and are bound by ForecastItemAdapter.
 */
package com.galdefen.ielts.business.writing.forecast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdefen.ielts.business.writing.ForecastTopicList

/**
 * One scene page of a forecast task: its topic cards in a list.
 */
class ForecastCategoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Arguments survive recreation, so the topics reappear after a configuration change. A
        // missing list yields an empty list.
        val topics = requireArguments()
            .getParcelableArrayList<ForecastTopicList.ForecastTopic>(TOPIC_LIST) ?: arrayListOf()
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = ForecastItemAdapter(topics)
        }
    }

    companion object {
        private const val TOPIC_LIST = "topic_list"

        fun newInstance(topics: List<ForecastTopicList.ForecastTopic>): Fragment =
            ForecastCategoryFragment().apply {
                // Copied into an ArrayList because the Bundle stores Parcelable lists only as
                // ArrayLists.
                arguments = Bundle().apply { putParcelableArrayList(TOPIC_LIST, ArrayList(topics)) }
            }
    }
}
