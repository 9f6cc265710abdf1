package com.galdefen.android.framework

import android.content.Context

/**
 * The writing practice part; implemented by com.galdefen.ielts.business.writing.WritingComponentImpl.
 */
interface WritingComponent {
    fun init(context: Context)

    fun startWritingActivity(context: Context)

    companion object {
        /** Null while the writing part is not in the build. */
        @JvmStatic
        val instance: WritingComponent? by lazy {
            Components.load(
                "com.galdefen.ielts.business.writing.WritingComponentImpl",
                WritingComponent::class.java
            )
        }
    }
}
