/*
 * Classic load-more footer whose no-more-data text is replaced with a custom message.
 */
package com.galdefen.writing.home.coursetab

import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter

class CourseFooter(context: Context) : ClassicsFooter(context) {
    init {
        mTextNothing = "已加载全部"
    }
}
