// Stands in for the analytics service, absent here: events are logged, not sent.
package com.edu.todo.ielts.service.statistics

import com.google.gson.JsonObject
import timber.log.Timber

/**
 * Analytics events, each logged through Timber.
 */
class DataStatistics private constructor() {

    fun track(event: String, properties: JsonObject) {
        Timber.tag(LOG_TAG).i("%s %s", event, properties)
    }

    companion object {
        private const val LOG_TAG = "DataStatistics"
        private val instance = DataStatistics()

        @JvmStatic
        fun getInstance(): DataStatistics = instance
    }
}
