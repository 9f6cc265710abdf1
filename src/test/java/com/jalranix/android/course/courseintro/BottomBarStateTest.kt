package com.jalranix.android.course.courseintro

import com.edu.todo.ielts.service.R
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BottomBarStateTest {

    private fun barFor(json: String): CourseBottomBar {
        val bar = CourseBottomBar(RuntimeEnvironment.getApplication())
        bar.changeState(Gson().fromJson(json, CourseIntroApiService.CourseIntroEntity::class.java))
        return bar
    }

    private fun shown(bar: CourseBottomBar) = listOf(
        R.id.startStudyButton, R.id.freeEnrollButton, R.id.enrollButton, R.id.consultLayout
    ).filter { bar.findViewById<android.view.View>(it) != null }

    @Test
    fun stateFollowsEnrolmentPriceAndCourseType() {
        // Enrolled (courseid set) studies whatever the price.
        val enrolled = barFor("""{"courseid":"7","discountPrice":"99","coursetype":"1"}""")
        assertEquals(listOf(R.id.startStudyButton), shown(enrolled))
        assertEquals(false, enrolled.isPurchaseState())
        // "0" and "0.0" are free; "0.00" counts as paid.
        assertEquals(listOf(R.id.freeEnrollButton), shown(barFor("""{"discountPrice":"0","coursetype":"1"}""")))
        assertEquals(listOf(R.id.freeEnrollButton), shown(barFor("""{"discountPrice":"0.0","coursetype":"2"}""")))
        assertEquals(listOf(R.id.enrollButton, R.id.consultLayout), shown(barFor("""{"discountPrice":"0.00","coursetype":"1"}""")))
        // Paid teaching courses (types "2" and "100") have no consult button.
        assertEquals(listOf(R.id.enrollButton), shown(barFor("""{"discountPrice":"199","coursetype":"2"}""")))
        val teaching = barFor("""{"discountPrice":"199","coursetype":"100"}""")
        assertEquals(listOf(R.id.enrollButton), shown(teaching))
        assertEquals(true, teaching.isPurchaseState())
    }
}
