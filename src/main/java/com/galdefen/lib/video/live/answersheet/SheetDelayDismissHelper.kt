/*
 * Posts a one-second delayed dismissal of the answer sheet on the main thread and records each
 * option tap as a DataStatistics event. start and cancel post and remove the same Runnable, so
 * cancel drops every pending start.
 */
package com.galdefen.lib.video.live.answersheet

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject

/**
 * Closes the answer sheet a moment after an answer, so the choice can be seen.
 */
class SheetDelayDismissHelper(private val fragment: Fragment) {
    private val handler = Handler(Looper.getMainLooper())
    private val task = Runnable {
        // The isAdded check skips the dismiss when the fragment has already left its host before
        // the delay ends.
        if (fragment.isAdded) (fragment as? AnswerSheetLandscapeFragment)?.dismiss()
    }

    fun start() {
        handler.postDelayed(task, DELAY)
    }

    fun cancel() {
        handler.removeCallbacks(task)
    }

    private companion object {
        const val DELAY = 1000L
    }
}

fun trackOptionClick(fragment: Fragment, showByClick: Boolean, question: PushQuestion, option: QuestionList.Option) {
    DataStatistics.getInstance().track("LiveAnswerSheetOption", JsonObject().apply {
        addProperty("page", fragment.javaClass.simpleName)
        addProperty("showByClick", showByClick)
        addProperty("pushCode", question.pushCode)
        addProperty("question", question.data.title)
        addProperty("option", option.text)
    })
}
