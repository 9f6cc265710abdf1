/*
 * Binds CourseRecommend items into PublicCourseViewHolder rows. Each holder gets the enroll view
 * model and the lifecycle owner, and every bind passes the one requestMillis used to estimate
 * server time for countdowns.
 */
package com.jalranix.android.course.enrolllist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.service.R
import com.jalranix.android.course.enroll.EnrollViewModel

internal class CourseRecommendAdapter(
    data: List<CourseRecommend>?,
    val requestMillis: Long,
    val viewModel: EnrollViewModel,
    val lifecycleOwner: LifecycleOwner
) : BaseQuickAdapter<CourseRecommend, BaseViewHolder>(data) {

    /**
     * Every view type gets the same public-course layout.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): PublicCourseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_course_item_body_public,
            parent,
            false
        )
        return PublicCourseViewHolder(view, viewModel, lifecycleOwner)
    }

    override fun convert(holder: BaseViewHolder, item: CourseRecommend?) {
        // Null items leave the holder as it was.
        if (item == null) {
            return
        }
        (holder as PublicCourseViewHolder).apply {
            bindView(item, requestMillis)
            // The tag stores the item's index so the row view can be matched back to its position.
            view.tag = item.index
        }
    }

    /**
     * Stops the holder's countdown when it leaves the screen, before it is rebound to another
     * item.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (holder is PublicCourseViewHolder) {
            holder.stopCountdown()
        }
    }
}
