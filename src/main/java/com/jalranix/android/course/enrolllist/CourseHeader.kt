/*
 * Pull-to-refresh header that hides the last-refresh time and replaces the pulling and release
 * prompts.
 */
package com.jalranix.android.course.enrolllist

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader

internal class CourseHeader constructor(context: Context) : ClassicsHeader(context) {
    init {
        setEnableLastTime(false)
        mTextPulling = "下拉刷新"
        mTextRelease = "松开刷新"
    }
}
