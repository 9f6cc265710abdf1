package com.galdefen.lib.video.live.popup

import android.content.Context

/**
 * Tells the viewer the questionnaire was stopped before it was submitted.
 */
class QuestionnaireStopPopup(context: Context) : LivePopup(context) {
    init {
        message.text = "问卷已结束"
        addButton("知道了") { dismiss() }
    }
}
