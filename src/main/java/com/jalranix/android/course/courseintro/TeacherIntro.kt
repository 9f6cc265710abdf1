/*
 * Holds one teacher's introduce string for TeacherIntroFragment.
 */
package com.jalranix.android.course.courseintro

data class TeacherIntro(val introduce: String)
