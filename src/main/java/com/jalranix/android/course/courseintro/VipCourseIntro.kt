/*
 * Models a VIP course introduction: codes, a type name and an integer rights status, with nested
 * course details and an optional recommended VIP type.
 */
package com.jalranix.android.course.courseintro

/**
 * data class for Vip course introduce info
 */
data class VipCourseIntro(
    val code: String,
    val courseDetail: CourseDetail,
    val recommendVipType: RecommendVipType?,
    val typeCode: String,
    val typeName: String,
    val vipCourseRightStatus: Int
){
    /**
     * living defaults to false when absent, while the time, synopsis and label strings may be
     * null.
     */
    data class CourseDetail(
        val courseTypeId: Int,
        val endTime: String?,
        val goodsSynopsis: String?,
        val id: Int,
        val introducePics: List<String>,
        val labelUrl: String?,
        val lessonCount: Int,
        val living: Boolean = false,
        val name: String,
        val picBk: String,
        val showBaseNum: Int,
        val showCourseTimesinfo: String?,
        val showNum: Int,
        val startTime: String?,
        val typeId: Int
    )

    /**
     * Every field here is nullable, and the outer recommendVipType may itself be null.
     */
    data class RecommendVipType(
        val shopUrl: String?,
        val vipTypeCode: String?,
        val vipTypeName: String?
    )
}
