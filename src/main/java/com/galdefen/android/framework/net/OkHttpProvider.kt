/*
 * Gives the app's shared OkHttpClient through one provider, loaded by class name and initialised
 * with the application context on first request.
 */
package com.galdefen.android.framework.net

import android.content.Context
import com.galdefen.android.framework.Components
import okhttp3.OkHttpClient

/**
 * The app's shared OkHttpClient; implemented by com.galdefen.writing.OkHttpProviderImpl, which adds
 * the header and login-invalid interceptors.
 */
interface OkHttpProvider {
    fun init(context: Context)

    fun provideOkHttpClient(): OkHttpClient

    companion object {
        @Volatile
        private var instance: OkHttpProvider? = null

        @JvmStatic
        fun getInstance(context: Context): OkHttpProvider = instance ?: synchronized(this) {
            instance ?: Components.load("com.galdefen.writing.OkHttpProviderImpl", OkHttpProvider::class.java).also {
                it.init(context.applicationContext)
                // Published only after init, so other threads never see an uninitialised provider.
                instance = it
            }
        }
    }
}
