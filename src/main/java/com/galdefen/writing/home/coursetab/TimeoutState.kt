/*
 * Shows the enrollment-closed state of the course action button. It marks the button inactive,
 * stops the countdown layout and makes both onClick and the root view click show the same closed
 * toast.
 */
package com.galdefen.writing.home.coursetab

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ToastUtils
import com.galdefen.writing.R
import com.jalranix.android.course.enrolllist.ActionButtonState

class TimeoutState(val rootView: View): ActionButtonState {

    override fun onClick(courseId: Int) {
        ToastUtils.showShort("哎呦~报名已经截止了")
    }

    override fun changeViewState() {
        rootView.findViewById<AppCompatTextView>(R.id.btnAction)?.apply {
            this.text = "报名截止"
            background = resources.getDrawable(R.drawable.bg_btn_course_action_inactive)
            alpha = 1f
        }
        // Stops the countdown once the state switches to timeout, so the timer does not keep
        // running after enrollment has closed.
        rootView.findViewById<CouresTimeCountdownLayout>(R.id.countdownLayout).stopCountdownHandler()
        // Clicks anywhere on the root view give the same toast as onClick.
        rootView.setOnClickListener {
            ToastUtils.showShort("哎呦~报名已经截止了")
        }
    }

}
