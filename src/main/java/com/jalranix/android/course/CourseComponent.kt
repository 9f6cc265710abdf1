/*
 * Initializes the live video component and then the playback component, both with the given
 * application.
 */
package com.jalranix.android.course

import android.app.Application

import com.galdefen.lib.video.live.LiveComponent
import com.galdefen.lib.video.playback.PlaybackComponent

object CourseComponent {
    fun init(application: Application) {
        LiveComponent.init(application)
        PlaybackComponent.init(application)
    }
}
