package com.edu.todo.ielts.service.statistics

import com.google.gson.JsonObject

/**
 * A button click on [page], tracked as "AppButtonClick".
 */
class ButtonClickEvent(private val page: String) {
    fun track(button: String) {
        DataStatistics.getInstance().track("AppButtonClick", JsonObject().apply {
            addProperty("page", page)
            addProperty("button", button)
        })
    }
}
