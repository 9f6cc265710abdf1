package com.galdefen.android.ad

import android.app.Activity
import android.app.Application
import android.content.Intent

/**
 * Splash ads. The ad network behind it is an outside service that is not reached here, so it
 * answers "no ad" and the splash goes straight on.
 */
object AdManager {

    fun init(application: Application) {
    }

    /** The screen of a splash ad to show over home, or null when there is none. */
    fun getSplashAdIntent(activity: Activity): Intent? = null
}
