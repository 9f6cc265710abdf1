/*
 * Reads device facts from the system: the battery percentage from the sticky battery broadcast,
 * the screen size in pixels, and the transport of the active network. The companion functions read
 * the maker, model and release string from Build and are static for Java callers.
 */
package com.galdefen.writing

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build

/**
 * Device facts sent in the request headers.
 */
class AndroidUtil(private val context: Context) {

    /** Battery level in percent, -1 when unknown. */
    fun getBattery(): Int {
        // Registering a null receiver returns the last sticky battery intent without registering
        // anything; no intent gives -1.
        val status = context.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return -1
        val level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // For example, level 45 on scale 50 gives 90. A missing level or scale gives -1.
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    /** Screen size in pixels, "width*height". */
    fun getResolution(): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}*${metrics.heightPixels}"
    }

    /** "wifi", "mobile", "ethernet", or null when offline. */
    fun getConnectedType(): String? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return null
        // The first match wins, so a network that has both Wi-Fi and cellular transport reports
        // "wifi". Other transports give "other".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    companion object {
        /** The device model. */
        @JvmStatic
        fun getMobile(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

        @JvmStatic
        fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""
    }
}
