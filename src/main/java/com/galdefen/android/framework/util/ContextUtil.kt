package com.galdefen.android.framework.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtil {
    /** The activity a (possibly wrapped) context belongs to, or null. */
    @JvmStatic
    fun toActivity(context: Context): Activity? {
        var current: Context? = context
        while (current != null) {
            if (current is Activity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}
