package com.edu.todo.ielts.service.statistics

import com.google.gson.JsonObject

/**
 * An event tracked once per distinct set of properties: a repeat of the last one is dropped.
 */
class AvoidDuplicateEvent(private val event: String) {
    private var last: JsonObject? = null

    fun track(properties: JsonObject) {
        if (properties == last) return
        last = properties.deepCopy()
        DataStatistics.getInstance().track(event, properties)
    }
}
