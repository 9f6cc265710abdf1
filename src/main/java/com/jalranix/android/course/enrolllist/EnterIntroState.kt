/*
 * Button state that shows "立即查看" fully opaque and treats a tap on the button as a click on the
 * whole item view, handing it to that item's own click handler.
 */
package com.jalranix.android.course.enrolllist

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.edu.todo.ielts.service.R

class EnterIntroState(val rootView: View) : ActionButtonState {

    override fun onClick(courseId: Int) {
        rootView.performClick()
    }

    override fun changeViewState() {
        val actionBtn = rootView.findViewById<AppCompatTextView>(R.id.btnAction)
        actionBtn?.run {
            text = "立即查看"
            background = resources.getDrawable(R.drawable.bg_btn_course_action)
            alpha = 1.0f
        }
    }

}
