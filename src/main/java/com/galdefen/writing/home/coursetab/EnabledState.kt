/*
 * Enabled state of a course action button: a click forwards the course id to onEnroll, and
 * applying the state sets btnAction's label, action background and full opacity.
 */
package com.galdefen.writing.home.coursetab

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.galdefen.writing.R
import com.jalranix.android.course.enrolllist.ActionButtonState
import com.jalranix.android.course.enrolllist.OnActionButtonClickListener

internal class EnabledState(
    val rootView: View,
    val onActionButtonClickListener: OnActionButtonClickListener?
) : ActionButtonState {
    override fun onClick(courseId: Int) {
        onActionButtonClickListener?.onEnroll(courseId)
    }

    override fun changeViewState() {
        val button = rootView.findViewById<AppCompatTextView>(R.id.btnAction)
        // Nothing changes when rootView has no btnAction.
        button?.run {
            text = "立即报名"
            background = resources.getDrawable(R.drawable.bg_btn_course_action)
            alpha = 1f
        }
    }
}
