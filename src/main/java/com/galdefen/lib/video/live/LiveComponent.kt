package com.galdefen.lib.video.live

import android.app.Application
import com.bokecc.sdk.mobile.live.DWLive

/**
 * Start-up of the live room: leaves any room the live-video SDK still holds.
 */
object LiveComponent {
    fun init(application: Application) {
        DWLive.getInstance().stop()
    }
}
