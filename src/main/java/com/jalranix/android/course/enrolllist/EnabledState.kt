/*
 * Button state for a course that can still be enrolled: it shows "立即报名" fully opaque, and a tap
 * passes the course id to onEnroll, or does nothing when no listener was given.
 */
package com.jalranix.android.course.enrolllist

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.edu.todo.ielts.service.R

class EnabledState(val rootView: View, val onActionButtonClickListener: OnActionButtonClickListener?) : ActionButtonState {

    override fun onClick(courseId: Int) {
        onActionButtonClickListener?.onEnroll(courseId)
    }

    override fun changeViewState() {
        val actionBtn = rootView.findViewById<AppCompatTextView>(R.id.btnAction)
        actionBtn?.run {
            text = "立即报名"
            background = resources.getDrawable(R.drawable.bg_btn_course_action)
            alpha = 1.0f
        }
    }
}
