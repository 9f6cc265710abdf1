/*
 * Binds one selected course row with its cover image, title and intro text. Tapping the row opens
 * the course intro for its id and records a click event for that list.
 */
package com.galdefen.writing.home.coursetab

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.jalranix.android.course.courseintro.CourseIntroActivity
import com.galdefen.writing.R

class SelectedCourseViewHolder(val view: View) : BaseViewHolder(view) {


    fun bindView(entity: CourseListItemEntity) {


        loadImageTransform(view.context, entity.picbk, view.findViewById(R.id.selectedTeacherImage))


        view.findViewById<AppCompatTextView>(R.id.selectedTitle).text = entity.name


        view.findViewById<AppCompatTextView>(R.id.selectedDescription).text = entity.intro

        view.setOnClickListener {
            startCourseDetailsActivity(entity.courseId.toString())
            // The event is tracked after the intro is started, on every tap.
            ButtonClickEvent("精品课tab页").track("精品课List点击")
        }
    }

    private fun startCourseDetailsActivity(courseId: String) {
        CourseIntroActivity.startActivity(view.context, courseId)
    }


}
