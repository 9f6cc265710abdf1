/*
 * Contract for a button state: refresh its view, and handle a click for a course id.
 */
package com.jalranix.android.course.enrolllist

internal interface ActionButtonState {
    fun changeViewState()
    fun onClick(courseId: Int)
}
