/*
 * Shows one recommended course lesson as a row: construction inflates the row layout into the view
 * itself, and setData then writes the lesson's label and name.
 */
package com.edu.todo.ielts.business.target

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

class LessonItem @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    def: Int = 0
) : ConstraintLayout(context, attributeSet, def) {
    init {
        // Passing this as root attaches the inflated children here, so setData can find them.
        View.inflate(context, R.layout.target_recommend_course_lesson_item, this)
    }

    internal fun setData(lesson: ScoreTargetApiService.RecommendCourseLesson) {
        findViewById<AppCompatTextView>(R.id.lessonLabel).text = lesson.label
        findViewById<AppCompatTextView>(R.id.lessonName).text = lesson.name
    }
}
