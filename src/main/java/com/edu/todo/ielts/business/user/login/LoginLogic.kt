package com.edu.todo.ielts.business.user.login

import android.app.Activity
import android.content.Intent
import com.edu.todo.ielts.business.target.ScoreTargetActivity
import com.galdefen.android.framework.AppComponent

/**
 * What follows a successful login: home opens in a fresh task (the login screens close), and a
 * newly registered user gets the score-target onboarding on top of it.
 */
object LoginLogic {

    fun doAfterLogin(activity: Activity) {
        homeIntent(activity)?.let { activity.startActivity(it) }
        activity.finish()
    }

    fun doAfterRegister(activity: Activity) {
        val intents = listOfNotNull(homeIntent(activity), ScoreTargetActivity.getIntent(activity))
        activity.startActivities(intents.toTypedArray())
        activity.finish()
    }

    private fun homeIntent(activity: Activity): Intent? =
        AppComponent.instance.getHomePageIntent(activity)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}
