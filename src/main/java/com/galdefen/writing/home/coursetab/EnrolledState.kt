package com.galdefen.writing.home.coursetab

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.galdefen.writing.R
import com.jalranix.android.course.enrolllist.ActionButtonState

class EnrolledState(val rootView: View) : ActionButtonState {

    override fun onClick(courseId: Int) {
        // Acts like tapping the course row.
        rootView.performClick()
    }

    override fun changeViewState() {
        rootView.findViewById<AppCompatTextView>(R.id.btnAction)?.apply {
            text = "报名成功"
            background = resources.getDrawable(R.drawable.bg_btn_course_action)
            // Half alpha marks the course as already enrolled.
            alpha = 0.5f
        }
        // Stop the countdown so its end no longer turns the row to the timeout state.
        rootView.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).stopCountdownHandler()
    }
}
