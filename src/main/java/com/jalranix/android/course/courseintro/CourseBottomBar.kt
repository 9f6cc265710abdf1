/*
 * Shows a course's bottom action bar, whose content depends on the course data last passed to
 * changeState. That call stores the data, picks one of four inner BottomBarState classes, and
 * swaps the layout that state inflates into the container. Every state reads the shared
 * currentData and sends button clicks to the optional events listener. Until changeState runs, the
 * container holds only what the container layout itself defines.
 */
package com.jalranix.android.course.courseintro

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.edu.todo.ielts.service.R

class CourseBottomBar @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0
) :
        LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with attachToRoot true returns the root passed in, so this refers to the bar
     * itself and not to a separate child.
     */
    var rootView: LinearLayout
    var events: BottomBarOnClickEvents? = null
    private var currentState: BottomBarState = NormalState()
    private var currentData:CourseIntroApiService.CourseIntroEntity?= null
    private var isPurchaseState = true

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_bar_container, this, true) as LinearLayout
    }

    fun setPurchaseState(isPurchased: Boolean) {
        this.isPurchaseState = isPurchased
    }

    /**
     * True for every state except StudyState, including the initial NormalState before any data
     * arrives.
     */
    fun isPurchaseState() = (currentState !is StudyState)

    /**
     * Picks a state in a fixed order. A non-empty courseid wins, then a free price, then the
     * course type. Example: a null courseid, discountPrice "99" and coursetype "2" give
     * NormalStateWithoutConsult.
     */
    internal fun changeState(data:CourseIntroApiService.CourseIntroEntity) {
        currentData = data
        // Only the exact strings "100" and "2" count as teaching courses.
        val isTeachingCourse = data.coursetype == "100" || data.coursetype == "2"
        currentState = if (currentData?.courseid?.isNotEmpty() == true) {
            StudyState()
        } else {
            // The `!!` cannot fail here because currentData was just assigned. Free means exactly
            // "0" or "0.0" as text, so any other form of zero counts as priced.
            if (currentData!!.discountPrice != "0" && currentData!!.discountPrice != "0.0") {
                if (isTeachingCourse) {
                    NormalStateWithoutConsult()
                } else {
                    NormalState()
                }
            } else {
                PriceFreeStateWithoutConsult()
            }
        }
        // The state's inflated view is built before the old views are cleared.
        val layout = currentState.refreshLayout()
        // Clearing first keeps exactly one state layout inside the container.
        rootView.findViewById<LinearLayout>(R.id.container).removeAllViews()
        rootView.findViewById<LinearLayout>(R.id.container).addView(layout)
    }

    //付费  未购买
    internal inner class NormalState : BottomBarState {
        private var layoutId = R.layout.course_bottom_not_purchrase
        override fun refreshLayout(): View {
            // A blank view is the fallback if there is no data, which cannot happen when called
            // from changeState.
            var result = View(context)
            currentData?.let {
                result = LayoutInflater.from(context).inflate(layoutId, null, false)
                // Every state uses full width and a fixed 60dp height, converted to pixels.
                result.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(60f))
                result.findViewById<AppCompatTextView>(R.id.realPrice).text = "¥ " + it.discountPrice
                result.findViewById<AppCompatTextView>(R.id.discountPrice).apply {
                    // Assigning flags replaces all of the paint's flags with only the
                    // strike-through flag.
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    text = "原价：¥ " + it.priceStr
                }
                // Clicks do nothing while events is null.
                result.findViewById<AppCompatTextView>(R.id.enrollButton).setOnClickListener {
                    events?.onPurchase()
                }
                result.findViewById<View>(R.id.consultLayout).setOnClickListener {
                    events?.onConsult()
                }
            }
            return result
        }
    }
    //付费  未购买，但不显示咨询老师按钮
    internal inner class NormalStateWithoutConsult : BottomBarState {
        /**
         * Same content as NormalState, but with no consult button to wire.
         */
        private var layoutId = R.layout.course_bottom_not_purchrase_without_consult


        override fun refreshLayout(): View {
            var result: View = View(context)
            currentData?.let {
                result = LayoutInflater.from(context).inflate(layoutId, null, false)
                result.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(60f))
                result.findViewById<AppCompatTextView>(R.id.realPrice).text = "¥ " + it.discountPrice
                result.findViewById<AppCompatTextView>(R.id.discountPrice).apply {
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    text = "原价：¥ " + it.priceStr
                }
                result.findViewById<AppCompatTextView>(R.id.enrollButton).setOnClickListener {
                    events?.onPurchase()
                }
            }
            return result
        }
    }
    //已购买
    internal inner class StudyState : BottomBarState {

        private var layoutId = R.layout.course_bottom_study

        /**
         * Unlike the priced states, the study layout is inflated even without data; only the
         * button wiring needs it.
         */
        override fun refreshLayout(): View {
            val result = LayoutInflater.from(context).inflate(layoutId, null, false)
            result.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(60f))
            if(currentData!=null) {
                result.findViewById<View>(R.id.addTeacherButton).setOnClickListener {
                    events?.onAddTeacher()
                }
                result.findViewById<View>(R.id.startStudyButton).setOnClickListener {
                    // The id is read when the button is clicked, so a later changeState is
                    // reflected. No callback fires if courseid is null.
                    currentData?.let {
                        it.courseid?.let { id ->
                            events?.onStudy(id)
                        }
                    }
                }
            }
            return result
        }
    }
    //免费
    internal inner class PriceFreeStateWithoutConsult : BottomBarState{
        private var layoutId = R.layout.course_bottom_price_free_without_consult
        override fun refreshLayout(): View {
            val result = LayoutInflater.from(context).inflate(layoutId, null, false)
            result.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(60f))
            currentData?.let {
                // The shown price is fixed text, not taken from discountPrice.
                result.findViewById<AppCompatTextView>(R.id.realPrice).text = "限时优惠 ¥ 0"
                result.findViewById<AppCompatTextView>(R.id.discountPrice).apply {
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    text = "原价：¥ " + it.priceStr
                }
                // Free enrollment reports through the same onPurchase callback as paid enrollment.
                result.findViewById<View>(R.id.freeEnrollButton).setOnClickListener {
                    events?.onPurchase()
                }
            }
            return result
        }
    }
}
