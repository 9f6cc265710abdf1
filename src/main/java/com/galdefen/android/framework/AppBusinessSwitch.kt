package com.galdefen.android.framework

import android.content.Context
import timber.log.Timber

/**
 * Business switches of the app; none is switched by the server here.
 */
object AppBusinessSwitch {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        Timber.tag("AppBusinessSwitch").i("init")
    }
}
