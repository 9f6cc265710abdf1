/*
 * Wraps the WeChat open SDK for the app. init keeps the application context, creates and registers
 * an IWXAPI, and records the app id and an optional merchant id. The launch helpers first check
 * that init ran, then test whether WeChat is installed. After that they either send a mini program
 * launch request through wxApi or start WeChat's launcher activity directly.
 */
package com.galdefen.android.wechatwrapper

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.jvm.JvmStatic

object WxHelper {
    
    /**
     * Assigned only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var wxApi: IWXAPI
        private set
    
    lateinit var appId : String
    
    private var mchIdValue : String? = null
    /**
     * Reading returns the stored id or throws IllegalStateException when no merchant id was set,
     * so a read never yields null.
     */
    var mchId: String?
        get () = mchIdValue ?: throw IllegalStateException("请先调用 init 方法初始化微信商户 Id.")
        set(value) {
            mchIdValue = value
        }
    private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
    
    internal lateinit var context: Context
    fun init(context: Context, appId: String) {
        // Keeps the application context rather than the caller's, so this singleton holds no
        // Activity.
        this.context = context.applicationContext
        this.wxApi = WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
        // Registers the app id with the SDK before any request is sent through wxApi.
        wxApi.registerApp(appId)
        WxHelper.appId = appId
    }
    
    fun init(context: Context, appId: String, mchId: String) {
        init(context, appId)
        WxHelper.mchId = mchId
    }
    
    fun unregitsterApp(){
        wxApi.unregisterApp()
    }
    
    /**
     * Checks only context, which init assigns first; fails with IllegalArgumentException from
     * require.
     */
    private fun requireInited() {
        require(::context.isInitialized) { "请先初始化" }
    }
    
    @Deprecated(
        message = "Android10可能不起作用",
        replaceWith = ReplaceWith("startWxMiniProgram2")
    )
    fun startWxMiniProgram(
        wxMiniProgramId: String,
        path: String
    ) = performStartMiniProgram(
        wxMiniProgramId,
        path
    )
    
    private fun performStartMiniProgram(
        wxMiniProgramId: String,
        path: String
    ) {
        requireInited()
        // When WeChat is missing, shows a short toast and returns without sending a request.
        if (!isWeChatAppInstalled()) {
            ToastUtils.showShort("您的设备未安装微信，请安装微信后重试")
            return
        }
        WXLaunchMiniProgram.Req().apply {
            userName = wxMiniProgramId
            this.path = path
            // release version of the mini program
            miniprogramType = 0
        }.run {
            wxApi.sendReq(this)
        }
    }
    
    /*
      先打开微信，再打开小程序。
     */
    fun startWxMiniProgram2(
        activity: Activity,
        wxMiniProgramId: String,
        path: String
    ) {
        // The Boolean from startWeChat is ignored, so the launch request is sent even if starting
        // WeChat failed.
        startWeChat(activity)
        startWxMiniProgram(
            wxMiniProgramId,
            path
        )
    }
    
    fun isWeChatAppInstalled(): Boolean {
        WxHelper.requireInited()
        // Asks the SDK first and scans installed packages only when it reports false.
        if (wxApi.isWXAppInstalled) {
            return true
        }
        // fall back to scanning the installed packages
        return context.packageManager.getInstalledPackages(0)
            ?.any {
                // Exact match on the lowercased package name; a null package list makes the whole
                // expression false.
                it.packageName.lowercase() == WECHAT_PACKAGE_NAME
            } == true
    }
    
    @JvmStatic
    fun startWeChat(context: Context): Boolean {
        WxHelper.requireInited()
        var started = false
        // Targets WeChat's launcher activity explicitly; NEW_TASK allows starting it from a
        // non-Activity context.
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setComponent(ComponentName(WECHAT_PACKAGE_NAME, "com.tencent.mm.ui.LauncherUI"))
        try {
            context.startActivity(intent)
            started = true
        } catch (e: Exception) {
            ToastUtils.showShort("您的设备未安装微信，请安装微信后重试")
        }
        return started
    }
    
}
