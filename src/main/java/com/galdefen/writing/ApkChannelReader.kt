/*
 * Reads the APK's distribution channel once, caches it for the process, and answers whether that
 * channel is GooglePlay.
 */
package com.galdefen.writing

import android.content.Context

import com.meituan.android.walle.WalleChannelReader

object ApkChannelReader {
    private var channel: String? = null

    /**
     * If the reader returns null, null is stored, so the next call reads again. Meanwhile
     * "UNKNOWN" is returned, which makes isGooglePlay false.
     */
    fun getChannel(context: Context): String = channel ?: getApkChannel(context).also { channel = it } ?: "UNKNOWN"

    private fun getApkChannel(context: Context): String? {
      return  WalleChannelReader.getChannel(context)
    }

    fun isGooglePlay(context: Context) = getChannel(context).equals("GooglePlay", true)
}
