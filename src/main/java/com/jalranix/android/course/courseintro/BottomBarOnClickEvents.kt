/*
 * Callbacks for the bottom bar's buttons; subclasses implement all four.
 */
package com.jalranix.android.course.courseintro

/**
 * 底部栏按钮点击事件
 */
abstract class BottomBarOnClickEvents {
    abstract fun onPurchase()

    abstract fun onStudy(courseId: String)

    abstract fun onConsult()

    abstract fun onAddTeacher()
}
