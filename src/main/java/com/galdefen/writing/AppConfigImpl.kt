/*
 * Gives the framework a fixed app name, galdefen_writing.
 */
package com.galdefen.writing

import android.content.Context

import com.galdefen.android.framework.AppConfig

class AppConfigImpl : AppConfig {

    override fun getAppname(): String {
        return "galdefen_writing"
    }

    override fun init(context: Context) {
    }

    override fun getAppType(): String {
        // appname is Kotlin property access to getAppname(), so app type equals app name.
        return appname
    }
}
