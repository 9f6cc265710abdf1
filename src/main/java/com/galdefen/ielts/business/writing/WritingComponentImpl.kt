/*
 * Implements the WritingComponent entry point: init does nothing, and startWritingActivity opens
 * the writing entrance screen through EntranceActivity.start.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import com.galdefen.android.framework.WritingComponent
import com.galdefen.ielts.business.writing.home.EntranceActivity

class WritingComponentImpl : WritingComponent {
    override fun init(context: Context) {

    }

    override fun startWritingActivity(context: Context) {
        EntranceActivity.start(context)
    }

}
