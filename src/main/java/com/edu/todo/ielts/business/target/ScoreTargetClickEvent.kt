/*
 * Sends onboarding analytics through DataStatistics. Each call builds a fresh JsonObject of
 * properties and tracks it under a fixed event name.
 */
package com.edu.todo.ielts.business.target

import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject

/**
 * Statistics of the score-target onboarding: button clicks per page and course (ad) clicks.
 */
object ScoreTargetClickEvent {

    /**
     * Sends the event "ScoreTargetClick" with the page and button names passed by the caller.
     */
    fun track(page: String, btn: String) {
        DataStatistics.getInstance().track("ScoreTargetClick", JsonObject().apply {
            addProperty("page_name", page)
            addProperty("button_name", btn)
        })
    }

    fun trackAdClick(title: String, id: String, jumpPath: String) {
        DataStatistics.getInstance().track("AdClick", JsonObject().apply {
            addProperty("ad_title", title)
            addProperty("ad_id", id)
            addProperty("jump_path", jumpPath)
            // This position label is fixed, so every ad click sent by this helper reports the same
            // position.
            addProperty("ad_position", "为你推荐页")
        })
    }
}
