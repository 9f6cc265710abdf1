/*
 * Checks which of the course bottom bar's buttons exist for a course entity parsed from JSON with
 * Gson, and whether the bar reports the purchase state. barFor builds a fresh bar for each case.
 * shown lists the present buttons in a fixed order, so each assertion pins both the set of buttons
 * and their order.
 */
package com.jalranix.android.course.courseintro

import com.edu.todo.ielts.service.R
import com.galdefen.writing.TestSupport
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BottomBarStateTest : TestSupport() {

    private fun barFor(json: String): CourseBottomBar {
        val bar = CourseBottomBar(app())
        bar.changeState(Gson().fromJson(json, CourseIntroApiService.CourseIntroEntity::class.java))
        return bar
    }

    /**
     * findViewById returns null for a button the bar has not added, so the filtered list holds
     * only those the current state shows.
     */
    private fun shown(bar: CourseBottomBar) = listOf(
        R.id.startStudyButton, R.id.freeEnrollButton, R.id.enrollButton, R.id.consultLayout
    ).filter { bar.findViewById<android.view.View>(it) != null }

    @Test
    fun stateFollowsEnrolmentAndPrice() {
        // Enrolled (courseid set) studies whatever the price.
        val enrolled = barFor("""{"courseid":"7","discountPrice":"99","coursetype":"1"}""")
        assertEquals(listOf(R.id.startStudyButton), shown(enrolled))
        assertEquals(false, enrolled.isPurchaseState())
        // "0" is free; "0.00" counts as paid.
        assertEquals(listOf(R.id.freeEnrollButton), shown(barFor("""{"discountPrice":"0","coursetype":"1"}""")))
        val paid = barFor("""{"discountPrice":"0.00","coursetype":"1"}""")
        assertEquals(listOf(R.id.enrollButton, R.id.consultLayout), shown(paid))
        assertEquals(true, paid.isPurchaseState())
    }
}
