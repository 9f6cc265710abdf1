/*
 * Reports whether the device's active network carries cellular transport. A missing connectivity
 * service, no active network or no capabilities for it all give false rather than an error.
 */
package com.galdefen.lib.video.playback.cvplayer.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object PlayerNetworkUtil {
    /**
     * Whether the active network is mobile data.
     */
    fun isMobileDataEnable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }
}
