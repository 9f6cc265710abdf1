package com.galdefen.android.framework.link

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import com.galdefen.android.framework.AppComponent
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Opens the links the server hands out (jumpPath): http(s) URLs in the in-app browser, and
 * `todoenapp://open/<path>?<query>` in the screen registered for <path>, each query parameter
 * as a String extra. Extend handlers are asked first.
 */
object AppActionHandler {
    private const val LOG_TAG = "AppActionHandler"
    private const val SCHEME = "todoenapp"
    private const val HOST = "open"
    private const val HOME_PATH = "/home"

    /** App paths and the screens they open, by class name (the screens live in other parts). */
    private val paths = mapOf(
        "/course/own" to "com.jalranix.android.course.enrolllist.EnrolledCourseListActivity",
        "/course/intro" to "com.jalranix.android.course.courseintro.CourseIntroActivity",
        "/course/vip" to "com.jalranix.android.course.courseintro.VipCourseIntroActivity",
        "/course/detail" to "com.jalranix.android.course.enrolldetail.EnrolledCourseDetailsActivity",
        "/course/paySuccess" to "com.jalranix.android.course.CoursePaySuccessActivity"
    )

    /** "/web" is the browser's old path (see ARouterPathReplacer); it takes the page in "url". */
    private val browserPaths = setOf("/web", "/web/activity")

    private val extendHandlers = CopyOnWriteArrayList<ActionHandler>()
    private var homeClass: Class<out Activity>? = null

    @JvmStatic
    fun init(application: Application, homeClass: Class<out Activity>) {
        this.homeClass = homeClass
    }

    @JvmStatic
    fun addExtendActionHandler(handler: ActionHandler) {
        extendHandlers.addIfAbsent(handler)
    }

    /** True when the link opened something. */
    @JvmStatic
    fun handleInnerAction(activity: Activity, uri: Uri): Boolean {
        for (handler in extendHandlers) {
            if (handler.handleInnerAction(activity, uri)) return true
        }
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") {
            return startBrowser(activity, uri.toString())
        }
        if (scheme != SCHEME || uri.host != HOST) {
            Timber.tag(LOG_TAG).w("无法处理的链接: %s", uri)
            return false
        }
        val path = uri.path?.trimEnd('/').orEmpty()
        if (path in browserPaths) {
            return uri.getQueryParameter("url")?.let { startBrowser(activity, it) } ?: false
        }
        val intent = Intent()
        when {
            path == HOME_PATH && homeClass != null -> intent.setClass(activity, homeClass!!)
            paths.containsKey(path) -> intent.setClassName(activity, paths.getValue(path))
            else -> {
                Timber.tag(LOG_TAG).w("未注册的路径: %s", uri)
                return false
            }
        }
        for (name in uri.queryParameterNames) {
            intent.putExtra(name, uri.getQueryParameter(name))
        }
        activity.startActivity(intent)
        return true
    }

    private fun startBrowser(activity: Activity, url: String): Boolean {
        AppComponent.instance.startBrowser(activity, url)
        return true
    }
}
