package com.jalranix.android.course.courseintro

/**
 * In the adapter, classisfree 0 shows the free badge and any other value hides it.
 */
data class LessonIntro
/**
 * 课程列表
 * @param classEndTime 课程结束时间
 * @param className 课程名称
 * @param classStartTime 课程开始时间
 * @param name 老师姓名
 * @param num 天数
 * @param tearcherId 老师id,可能为null
 * @param classisfree 是否免费课
 */
@JvmOverloads
constructor(var classEndTime: String, var className: String, var classStartTime: String,
            var name: String, var num: Int, var tearcherId: String?,
            var classisfree: Int)
