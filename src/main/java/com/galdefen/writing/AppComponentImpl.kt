/*
 * Implements the framework's AppComponent hooks. Home page intents and launches go to
 * HomeActivity, and URLs open in BrowserActivity. init does nothing.
 */
package com.galdefen.writing

import android.content.Context
import android.content.Intent

import com.galdefen.android.browser.BrowserActivity
import com.galdefen.android.framework.AppComponent
import com.galdefen.writing.home.HomeActivity

class AppComponentImpl : AppComponent{
    override fun init(context: Context) {
    }

    override fun getHomePageIntent(context: Context): Intent {
        return HomeActivity.getIntent(context)
    }

    override fun startBrowser(context: Context, url: String) {
        BrowserActivity.start(context, url)
    }

    override fun startHomePage(context: Context) {
        HomeActivity.start(context)
    }
}
