/*
 * Declares the writing practice part's entry points; instance loads its implementation by class
 * name.
 */
package com.galdefen.android.framework

import android.content.Context

/**
 * The writing practice part; implemented by com.galdefen.ielts.business.writing.WritingComponentImpl.
 */
interface WritingComponent {
    fun init(context: Context)

    fun startWritingActivity(context: Context)

    companion object {
        // Lazy, so the reflective load runs once; a missing class throws IllegalStateException.
        @JvmStatic
        val instance: WritingComponent by lazy {
            Components.load(
                "com.galdefen.ielts.business.writing.WritingComponentImpl",
                WritingComponent::class.java
            )
        }
    }
}
