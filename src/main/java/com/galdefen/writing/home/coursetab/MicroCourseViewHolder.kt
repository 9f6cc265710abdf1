/*
 * Binds one micro-course row as "index. name". A tap opens the course intro screen for the row's
 * course id and logs a click event.
 */
package com.galdefen.writing.home.coursetab

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.galdefen.writing.R
import com.jalranix.android.course.courseintro.CourseIntroActivity

/**
 * 微课堂
 */

class MicroCourseViewHolder(val view: View) : BaseViewHolder(view) {

    fun bindView(entity: CourseListItemEntity) {
        val textView = view.findViewById<TextView>(R.id.microTitle)
        // For example, index 3 and name X show as "3. X".
        textView.text = "${entity.index}. ${entity.name}"
        view.setOnClickListener {
            startMicroCourseActivity(entity.courseId.toString(), 26)

            ButtonClickEvent("微课堂tab页").track("微课堂List点击")
        }
    }

    private fun startMicroCourseActivity(
        contentId: String,
        microCourseId: Int
    ) {
        CourseIntroActivity.startActivity(view.context, contentId)
    }
}
