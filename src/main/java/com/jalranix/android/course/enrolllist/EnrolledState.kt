/*
 * Button state for a course already enrolled in: it shows "报名成功" at half opacity and stops the
 * item's countdown.
 */
package com.jalranix.android.course.enrolllist

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.edu.todo.ielts.service.R

class EnrolledState(val rootView: View) : ActionButtonState {

    override fun onClick(courseId: Int) {
        // Forwards the tap as a click on the whole item, so it runs the item's own click handler
        // rather than a button action.
        rootView.performClick()
    }

    override fun changeViewState() {
        val actionBtn = rootView.findViewById<AppCompatTextView>(R.id.btnAction)
        actionBtn?.run {
            text = "报名成功"
            background = resources.getDrawable(R.drawable.bg_btn_course_action)
            alpha = 0.5f
        }
        // Unlike btnAction, this lookup has no null check, so rootView must contain
        // countdownLayout.
        rootView.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).stopCountdownHandler()
    }
}
