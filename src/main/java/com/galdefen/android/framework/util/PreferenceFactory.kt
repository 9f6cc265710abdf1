/*
 * Wraps the application context so callers can fetch private SharedPreferences files by name.
 */
package com.galdefen.android.framework.util

import android.content.Context
import android.content.SharedPreferences

/**
 * `PreferenceFactory.with(context).get(name)`: the app's private preferences file of that name.
 */
class PreferenceFactory private constructor(private val context: Context) {

    fun get(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        // The application context is stored, so the factory keeps no reference to the caller's
        // activity.
        @JvmStatic
        fun with(context: Context) = PreferenceFactory(context.applicationContext)
    }
}
