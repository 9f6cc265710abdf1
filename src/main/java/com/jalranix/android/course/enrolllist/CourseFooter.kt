/*
 * Pull-to-load footer that changes only the no-more-data text from the classic defaults.
 */
package com.jalranix.android.course.enrolllist

import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter

internal class CourseFooter constructor(context: Context)
    : ClassicsFooter(context) {
    init {
        mTextNothing = "已加载全部"
    }
}
