/*
 * Tracks every activity created after init, in creation order, by registering itself as the
 * application's lifecycle callbacks. onActivityCreated appends and onActivityDestroyed removes, so
 * the list holds the activities not yet destroyed.
 */
package com.galdefen.android.framework.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the app's live activities, oldest first.
 */
object AppActivityManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    @JvmStatic
    fun init(application: Application) {
        // Unregistering first lets a repeated init leave one registration, instead of delivering
        // each callback twice and adding every activity twice.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
