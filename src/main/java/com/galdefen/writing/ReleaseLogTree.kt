/*
 * A Timber tree for release builds that drops VERBOSE and DEBUG messages and sends the rest to
 * Logcat.
 */
package com.galdefen.writing

import android.util.Log
import timber.log.Timber

class ReleaseLogTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return
        }

        if (t != null) {
            // With a throwable, only WARN and ERROR are printed, so INFO or ASSERT messages
            // carrying a throwable are dropped.
            when (priority) {
                Log.WARN -> Log.w(tag, message, t)
                Log.ERROR -> {
                    Log.e(tag, message, t)
                }
            }
        } else {
            Log.println(priority, tag, message)
        }
    }
}
