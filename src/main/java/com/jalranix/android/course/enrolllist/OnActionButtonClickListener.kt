/*
 * Callback with the id of the course whose enroll action was clicked.
 */
package com.jalranix.android.course.enrolllist

interface OnActionButtonClickListener {
    fun onEnroll(
        courseId: Int
    )
}
