/*
 * Sets up the ShanYan one-key login SDK. init registers the app with the SDK and logs the result
 * it reports. getConfig builds the auth page's UI config: its title, button text and three
 * agreement entries.
 */
package com.edu.todo.ielts.business.user.login

import android.app.Application
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.edu.todo.ielts.business.user.UserComponent
import timber.log.Timber

/**
 * Sets up the one-key sign-in SDK and the texts of its auth page.
 */
object ShanyanConfigUtil {
    private const val LOG_TAG = "闪验"

    fun init(app: Application, appId: String, appKey: String) {
        // The callback only logs the code and result; nothing here fails or retries on an error
        // code.
        OneKeyLoginManager.getInstance().init(app, appId, appKey) { code, result ->
            Timber.tag(LOG_TAG).i("初始化结果:code=$code,result=$result")
        }
    }

    fun getConfig(app: Application): ShanYanUIConfig {
        // Each setAppPrivacy call pairs a shown label with a link constant from UserComponent,
        // giving three agreement entries on the page.
        return ShanYanUIConfig.Builder()
            .setNavText("一键登录")
            .setLogBtnText("本机号码一键登录")
            .setAppPrivacyOne("隐私政策", UserComponent.PRIVACY_PROTOCOL)
            .setAppPrivacyTwo("儿童隐私政策", UserComponent.CHILD_PRIVACY)
            .setAppPrivacyThree("用户服务协议", UserComponent.SERVICE_PROTOCOL)
            .build()
    }
}
