package com.galdefen.android.share

import android.content.Context
import com.umeng.commonsdk.UMConfigure

/**
 * Sets up the share SDK the first time a share needs it.
 */
object ShareComponent {
    private const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"

    @JvmStatic
    fun ensureInit(context: Context) {
        if (!UMConfigure.isInit()) {
            UMConfigure.init(context.applicationContext, UMENG_APP_KEY, "app", UMConfigure.DEVICE_TYPE_PHONE, "")
        }
    }
}
