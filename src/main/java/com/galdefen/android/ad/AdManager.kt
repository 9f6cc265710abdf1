// Stands in for the splash-ad service (an outside ad network, not reached here): it answers "no ad".
package com.galdefen.android.ad

import android.app.Activity
import android.app.Application
import android.content.Intent

/**
 * Splash ads; with no ad the splash goes straight on.
 */
object AdManager {

    fun init(application: Application) {
    }

    /** The screen of a splash ad to show over home, or null when there is none. */
    fun getSplashAdIntent(activity: Activity): Intent? = null
}
