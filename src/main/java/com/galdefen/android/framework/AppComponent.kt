/*
 * Declares the app's home and browser entry points for the framework. instance loads the
 * implementation by class name, once, on first access.
 */
package com.galdefen.android.framework

import android.content.Context
import android.content.Intent

/**
 * The app's home page and browser; implemented by com.galdefen.writing.AppComponentImpl.
 */
interface AppComponent {
    fun init(context: Context)

    fun getHomePageIntent(context: Context): Intent

    fun startBrowser(context: Context, url: String)

    fun startHomePage(context: Context)

    companion object {
        @JvmStatic
        val instance: AppComponent by lazy {
            // Throws IllegalStateException when the class is missing or cannot be built.
            Components.load("com.galdefen.writing.AppComponentImpl", AppComponent::class.java)
        }
    }
}
