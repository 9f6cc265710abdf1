package com.galdefen.lib.video.live.answersheet

/**
 * A question the room pushed; pushCode names this push.
 */
data class PushQuestion(val pushCode: String, val data: QuestionList.Question)
