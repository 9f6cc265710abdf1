/*
 * Shows a questionnaire's title with a submit button. submitted turns true only on that tap and
 * resets with each new questionnaire, so the check reports on the current one.
 */
package com.galdefen.lib.video.live.popup

import android.content.Context
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo

/**
 * A questionnaire the room published; submitting closes it.
 */
class QuestionnairePopup(context: Context) : LivePopup(context) {
    private var submitted = false

    init {
        addButton("提交") {
            submitted = true
            dismiss()
        }
    }

    fun setQuestionnaireInfo(info: QuestionnaireInfo) {
        submitted = false
        message.text = "问卷：${info.title}"
    }

    fun hasSubmitedQuestionnaire() = submitted
}
