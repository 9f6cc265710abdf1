/*
 * Sets up the application. A default pull-to-refresh header is installed in every process. Only
 * the main process initializes further, and only after the user has agreed to the privacy terms.
 * Then routing, logging, user, device id, ads, debug, course, WeChat and link handling start in a
 * fixed order, and the channel is logged at the end.
 */
package com.galdefen.writing

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.edu.todo.ielts.business.user.UserComponent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.jalranix.android.course.CourseComponent
import com.galdefen.android.ad.AdManager
import com.galdefen.android.device.DeviceUniqueIdProvider
import com.galdefen.android.framework.AppBusinessSwitch
import com.galdefen.android.framework.DebugComponent
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.util.AppActivityManager
import com.galdefen.android.framework.util.AppExecutors
import com.galdefen.android.wechatwrapper.MiniProgramActionHandler
import com.galdefen.android.wechatwrapper.WxHelper
import com.galdefen.writing.home.HomeActivity

import timber.log.Timber

class App : Application() {

    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            TodoRefreshHeader(context)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Secondary processes of the app skip all component setup.
        if (isMainProcess()) {
            onMainProcessCreate()
        }
    }

    private fun isMainProcess(): Boolean {
        return applicationContext.packageName == getCurrentProcessName()
    }

    private fun getCurrentProcessName(): String {
        val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcessApps = activityManager.runningAppProcesses

        // If no running process has our pid, the empty name never equals the package name, so the
        // process is treated as not main.
        var processName = ""
        for (processApp in runningProcessApps) {
            if (processApp.pid == Process.myPid()) {
                processName = processApp.processName
            }
        }

        return processName
    }

    fun onMainProcessCreate() {
        // This runs before the privacy check, so host configuration is ready even when nothing
        // else is initialized.
        HostConfigManager.init(this)
        // Until the user agrees, every later component stays uninitialized, including ARouter and
        // Timber.
        if (!PrivacyManager.agreed(this)) {
            return
        }
        ARouter.init(this)
        // Debug builds log through DebugTree; release builds route logs through ReleaseLogTree.
        if (AppUtils.isAppDebug()) {
            Timber.plant(Timber.DebugTree())
        } else {
            Timber.plant(ReleaseLogTree())
        }
        UserComponent.init(this, "YOUR_USER_APP_ID", "YOUR_USER_APP_SECRET")
        AppActivityManager.init(this)
        AppBusinessSwitch.init(this)
        DeviceUniqueIdProvider.init(this)
        // The OceanEngine report is posted to the main handler and runs 500 ms later, after
        // onCreate has returned.
        AppExecutors.mainHandler().postDelayed({
            OceanEngine(this).report()
        }, 500)
        AdManager.init(this)
        DebugComponent.getInstance()?.onApplicationCreated(this)
        CourseComponent.init(this)
        WxHelper.init(this,"YOUR_WECHAT_APP_ID")
        initAppActionHandler()

        // Logged last, after a Timber tree is planted, so the message is not dropped.
        Timber.i("APK_CHANNEL:${ApkChannelReader.getChannel(this)}")
    }

    private fun initAppActionHandler() {
        // HomeActivity is given as the home screen for link handling, and the mini program handler
        // is added as an extension.
        AppActionHandler.init(this, HomeActivity::class.java)
        AppActionHandler.addExtendActionHandler(MiniProgramActionHandler())
    }
}
