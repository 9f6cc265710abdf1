/*
 * Classic pull-to-refresh header that hides the last-refresh time and uses custom pulling and
 * release texts.
 */
package com.galdefen.writing.home.coursetab

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader

class CourseHeader(context: Context) : ClassicsHeader(context) {
    init {
        setEnableLastTime(false)
        mTextPulling = "下拉刷新"
        mTextRelease = "松开刷新"
    }
}
