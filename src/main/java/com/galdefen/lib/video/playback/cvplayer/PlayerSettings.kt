/*
 * Stores the playback speed in private SharedPreferences so it lasts across sessions.
 */
package com.galdefen.lib.video.playback.cvplayer

import android.content.Context

/**
 * Player settings kept across sessions.
 */
object PlayerSettings {
    private const val PREFS = "cv_player_settings"
    private const val PLAYBACK_SPEED = "playback_speed"

    /**
     * 1f, normal speed, until a speed has been saved.
     */
    fun getPlayBackSpeed(context: Context): Float =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getFloat(PLAYBACK_SPEED, 1f)

    fun setPlayBackSpeed(context: Context, speed: Float) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putFloat(PLAYBACK_SPEED, speed).apply()
    }
}
