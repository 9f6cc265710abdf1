/*
 * Switches the activity between sensor landscape with the status bar hidden, and fixed portrait
 * with it shown.
 */
package com.galdefen.lib.video.playback.cvplayer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager

/**
 * Turns the screen to landscape full screen and back to portrait.
 */
class OrientationHelper(private val activity: Activity) {
    /**
     * true turns on landscape full screen; false returns to portrait.
     */
    fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
