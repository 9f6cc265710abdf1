package com.galdefen.lib.video.playback

import android.app.Application
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay
import com.galdefen.android.framework.HostConfigManager

/**
 * Start-up of lesson replay: points the live-video SDK's replay at the app's video host.
 */
object PlaybackComponent {
    fun init(application: Application) {
        DWLiveReplay.init(application, HostConfigManager.getHostConfig().httpHost)
    }
}
