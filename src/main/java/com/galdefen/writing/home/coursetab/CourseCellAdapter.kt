/*
 * Shares one adapter for the course tab lists: header rows get the common header holder, item rows
 * get the holder that each subclass builds. getDefItemViewType returns the ordinal of the row's
 * itemType, so onCreateDefViewHolder picks the header holder for TYPE_HEADER and asks the subclass
 * for every other type. convert dispatches by holder class and casts the row, so each row's entity
 * class must match its itemType: headers must be CourseItemHeaderEntity and items
 * CourseListItemEntity. The public course subclass also needs viewModel and lifecycleOwner set
 * before its first item holder is built, hands requestMillis to each bind, and stops a row's
 * countdown when the row is recycled.
 */
package com.galdefen.writing.home.coursetab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalranix.android.course.enroll.EnrollViewModel
import com.galdefen.writing.R

/**
 * 课程tab子页面的列表：分类标题行 + 该类型的课程行
 */
abstract class CourseCellAdapter : BaseQuickAdapter<RecyclerViewItem, BaseViewHolder>(null) {
    /**
     * Reading a lateinit property before it is set throws; of the subclasses here, only
     * PublicCourseCellAdapter reads these two, in createItemHolder.
     */
    lateinit var viewModel: EnrollViewModel
    lateinit var lifecycleOwner: LifecycleOwner
    /**
     * Passed to each public course row on bind; stays 0 until a caller sets it.
     */
    var requestMillis: Long = 0

    /**
     * TYPE_HEADER has ordinal 0 and TYPE_ITEM ordinal 1, so these are the only two view types.
     */
    override fun getDefItemViewType(position: Int): Int = mData[position].itemType.ordinal

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == RecyclerViewItem.ItemType.TYPE_HEADER.ordinal) {
            HeaderViewHolder(inflate(parent, R.layout.home_item_course_header))
        } else {
            createItemHolder(parent)
        }
    }

    override fun convert(helper: BaseViewHolder, item: RecyclerViewItem) {
        if (helper is HeaderViewHolder) {
            helper.bindView(item as CourseItemHeaderEntity)
        } else {
            bindItem(helper, item as CourseListItemEntity)
        }
    }

    protected fun inflate(parent: ViewGroup, layout: Int): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    protected abstract fun createItemHolder(parent: ViewGroup): BaseViewHolder

    protected abstract fun bindItem(holder: BaseViewHolder, entity: CourseListItemEntity)
}

/**
 * 精品课（类型20）：两列卡片
 */
class SelectedCourseCellAdapter : CourseCellAdapter() {
    override fun createItemHolder(parent: ViewGroup): BaseViewHolder =
        SelectedCourseViewHolder(inflate(parent, R.layout.home_item_course_selected))

    override fun bindItem(holder: BaseViewHolder, entity: CourseListItemEntity) {
        (holder as SelectedCourseViewHolder).bindView(entity)
    }
}

/**
 * 微课堂（类型26）：编号标题列表
 */
class MicroCourseAdapter : CourseCellAdapter() {
    override fun createItemHolder(parent: ViewGroup): BaseViewHolder =
        MicroCourseViewHolder(inflate(parent, R.layout.home_item_course_micro))

    override fun bindItem(holder: BaseViewHolder, entity: CourseListItemEntity) {
        (holder as MicroCourseViewHolder).bindView(entity)
    }
}

/**
 * 公开课及其它类型：带报名倒计时和报名按钮的行
 */
class PublicCourseCellAdapter : CourseCellAdapter() {
    override fun createItemHolder(parent: ViewGroup): BaseViewHolder =
        PublicCourseViewHolder(inflate(parent, R.layout.home_item_course_public), viewModel, lifecycleOwner)

    override fun bindItem(holder: BaseViewHolder, entity: CourseListItemEntity) {
        (holder as PublicCourseViewHolder).bindView(entity, requestMillis)
    }

    /**
     * Stopping the countdown on recycle keeps a reused row's timer from ticking on for a course it
     * no longer shows.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        (holder as? PublicCourseViewHolder)?.stopCountdown()
    }
}
