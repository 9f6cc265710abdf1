/*
 * Serializable record for one recommended course row. The nullable sign-up times feed the
 * countdown. The @Transient fields hold the row's index, timeout and category-last flags, and Java
 * serialization skips them.
 */
package com.jalranix.android.course.enrolllist

import java.io.Serializable

data class CourseRecommend(
    val isLiving: Boolean,
    val dateRange: String,
    val intro: String,
    val name: String,
    val picbk: String,
    val typeId: String,
    val courseId: Int,
    val showNum: Int,
    val labelUrl: String,
    val labels: List<String>,
    var serverCurrentTime: Long?,
    var signUpEndTime: Long?,
    var signUpDuration: Long?,
    var discountPrice: String? = null,
    var userStatus: Int,
    var timeShow: Int,
    @Transient var isTimeout: Boolean = false,
    @Transient var index: Int = 0,
    @Transient var isCategoryLastItem: Boolean = false,
) : Serializable
