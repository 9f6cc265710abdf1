package com.galdefen.lib.video.live.answersheet

/**
 * The questions a live room may push, each with its options.
 */
data class QuestionList(val content: List<Question>?) {
    data class Question(val id: String, val title: String, val options: List<Option>)

    data class Option(val text: String)
}
