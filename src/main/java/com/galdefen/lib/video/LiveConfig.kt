/*
 * Keeps two one-shot flags in a private preferences file. Each hasShown check reads false until
 * its mark call stores true.
 */
package com.galdefen.lib.video

import android.content.Context

/**
 * One-time tips of the live room, remembered on the device.
 */
object LiveConfig {
    private const val PREFS = "live_config"
    private const val OPEN_VIDEO_TIPS = "open_video_tips"
    private const val OPEN_ANSWER_SHEET_TIPS = "open_answer_sheet_tips"

    /**
     * Opened on each call. Values written with apply() are visible to later reads at once, while
     * the disk write happens in the background.
     */
    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun hasShownOpenVideoTips(context: Context) = prefs(context).getBoolean(OPEN_VIDEO_TIPS, false)

    fun markHasShownOpenVideoTips(context: Context) = prefs(context).edit().putBoolean(OPEN_VIDEO_TIPS, true).apply()

    fun hasShownOpenAnswerSheetTips(context: Context) = prefs(context).getBoolean(OPEN_ANSWER_SHEET_TIPS, false)

    fun markHasShownOpenAnswerSheetTips(context: Context) =
        prefs(context).edit().putBoolean(OPEN_ANSWER_SHEET_TIPS, true).apply()
}
