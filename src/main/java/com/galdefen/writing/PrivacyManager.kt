package com.galdefen.writing

import android.content.Context

/**
 * Keeps whether the user agreed to the privacy policy; until then App defers its initialisation.
 */
object PrivacyManager {
    private const val PREFS = "privacy"
    private const val KEY_AGREED = "agreed"

    fun agreed(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)

    fun markAsAgreed(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply()
    }
}
