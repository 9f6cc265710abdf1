/*
 * Button state for a course whose sign-up has closed: every click shows a deadline toast, and
 * applying the state greys out the button and stops the countdown.
 */
package com.jalranix.android.course.enrolllist

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.service.R

class TimeoutState(val rootView: View) : ActionButtonState {
    override fun onClick(courseId: Int) {
        ToastUtils.showShort("哎呦~报名已经截止了")
    }

    override fun changeViewState() {
        rootView.findViewById<AppCompatTextView>(R.id.btnAction)?.apply {
            this.text = "报名截止"
            this.background =
                this.resources.getDrawable(R.drawable.bg_btn_course_action_inactive)
            // The button stays fully opaque even with the inactive background.
            this.alpha = 1f
        }
        rootView.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).stopCountdownHandler()
        // Replaces the row's click listener, so tapping anywhere on the row shows the toast until
        // the next bind sets its own listener again.
        rootView.setOnClickListener {
            ToastUtils.showShort("哎呦~报名已经截止了")
        }
    }
}
