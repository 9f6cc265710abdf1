package com.edu.todo.ielts.service.statistics

import com.google.gson.JsonObject
import timber.log.Timber

/**
 * Analytics events; no analytics service is reached, so each event is logged through Timber.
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
