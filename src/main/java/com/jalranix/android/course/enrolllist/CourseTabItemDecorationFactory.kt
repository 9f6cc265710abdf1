/*
 * Chooses the list item decoration for a course type. Types 20 and 26 get their own decorations,
 * and any other value falls back to the public-course decoration.
 */
package com.jalranix.android.course.enrolllist

import androidx.recyclerview.widget.RecyclerView

object CourseTabItemDecorationFactory {
    fun create(courseType: Int): RecyclerView.ItemDecoration {
        return when (courseType) {
            20 -> {
                SelectedCourseItemDecoration()
            }
            26 -> {
                MicroCourseItemDecoration()
            }
            else -> {
                PublicCourseItemDecoration()
            }
        }
    }
}
