/*
 * Binds enrolled-course items from one tab into item_kebiao rows, showing the image, title, intro,
 * date range and a live badge. The tab type given at construction picks one click event, and all
 * rows share it. Tapping a row opens EnrolledCourseDetailsActivity for that course and then tracks
 * the event. appendData supports paging: it adds rows after the current ones and redraws the whole
 * list.
 */
package com.jalranix.android.course.enrolllist

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.service.R
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.jalranix.android.course.GlideUtils
import com.jalranix.android.course.enrolldetail.EnrolledCourseDetailsActivity

class MyCourseListAdapter(
    data: MutableList<MyCourseTabApiService.MyCourseTabItemEntity>,
    tabType: Int,
) :
    BaseQuickAdapter<MyCourseTabApiService.MyCourseTabItemEntity, BaseViewHolder>(data) {
    /**
     * Tab types 0, 1 and 2 each get their own event name. Any other value gets the fallback name
     * in the else branch.
     */
    private val buttonClickEvent = when (tabType) {
        0 -> {
            ButtonClickEvent("我的公开课/特训班")
        }
        1 -> {
            ButtonClickEvent("我的顾问推荐")
        }
        2 -> {
            ButtonClickEvent("我的精品课")
        }
        else -> {
            ButtonClickEvent("我的未知课程")
        }
    }

    /**
     * The new rows go into the adapter's own list, so 10 existing rows plus a page of 10 give 20
     * rows.
     */
    fun appendData(list: List<MyCourseTabApiService.MyCourseTabItemEntity>) {
        mData.addAll(list)
        notifyDataSetChanged()
    }
    override fun convert(helper: BaseViewHolder, item: MyCourseTabApiService.MyCourseTabItemEntity?) {
        // A null item leaves the row untouched, so a recycled view keeps whatever it showed
        // before.
        item?.apply {
            helper.itemView.apply {
                GlideUtils.loadImageTransform(context, picbk, findViewById(R.id.courseImage) as AppCompatImageView)
                findViewById<AppCompatTextView>(R.id.courseTitle).text = name
                findViewById<AppCompatTextView>(R.id.courseTeacher).text = intro
                findViewById<AppCompatTextView>(R.id.courseDate).text = dateRange
                // Both branches set the badge's visibility because rows are recycled. A badge left
                // visible from a live course would otherwise show on a course that is not live.
                if (isLiving) {
                    findViewById<LinearLayout>(R.id.liveStatus).isVisible = true
                    // The "**" key path matches every layer, so the whole animation is tinted
                    // white.
                    findViewById<LottieAnimationView>(R.id.liveIcon)
                        .addValueCallback(
                            KeyPath("**"), LottieProperty.COLOR_FILTER
                        ) { PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP) }
                } else {
                    findViewById<LinearLayout>(R.id.liveStatus).isVisible = false
                }
                // The listener is set again on each bind so that it captures the courseId of the
                // current item.
                setOnClickListener {
                    startCourseDetailPage(context, courseId)
                }
            }
        }
    }
    private fun startCourseDetailPage(context: Context, courseid: Int) {
        EnrolledCourseDetailsActivity.start(context, courseid.toString())
        // The event is tracked after the detail page has been started.
        buttonClickEvent.track("我的课程List")
    }


    /**
     * Every row inflates item_kebiao, whatever the viewType. attachToRoot is false because the
     * RecyclerView attaches the row itself.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_kebiao, parent, false)
        )
    }
}
