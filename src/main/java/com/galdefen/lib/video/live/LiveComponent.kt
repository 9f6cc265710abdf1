package com.galdefen.lib.video.live

import android.app.Application
import com.bokecc.sdk.mobile.live.DWLive
import com.galdefen.android.framework.HostConfigManager

/**
 * Start-up of the live room: points the live-video SDK at the app's host and leaves any room it
 * still holds.
 */
object LiveComponent {
    fun init(application: Application) {
        DWLive.init(application, HostConfigManager.getHostConfig().httpHost)
        DWLive.getInstance().stop()
    }
}
