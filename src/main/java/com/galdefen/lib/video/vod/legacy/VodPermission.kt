/*
 * Result of a playback check: Allow holds the lesson detail, Denied holds sales contact data.
 */
package com.galdefen.lib.video.vod.legacy

import com.galdefen.lib.video.CourseApiService
import com.galdefen.lib.video.VodDetail

sealed class VodPermission {
    data class Denied(val salesWeChat: CourseApiService.SalesWeChat) : VodPermission()

    data class Allow(val vodDetail: VodDetail) : VodPermission()
}
