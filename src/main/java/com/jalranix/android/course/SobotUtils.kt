/*
 * Opens a Meiqia customer-service chat. startMeiqia initializes the SDK with an app key. On
 * success, startSobot builds a chat intent carrying the current user's name, avatar and id, then
 * starts it. Init failures are only logged.
 */
package com.jalranix.android.course

import android.content.Context
import android.text.TextUtils

import com.meiqia.core.callback.OnInitCallback
import com.meiqia.meiqiasdk.util.MQConfig
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.android.framework.util.ImageUrlUtil

import timber.log.Timber

object SobotUtils {
    fun startMeiqia(context: Context) {
        MQConfig.init(
            context,
            "YOUR_MEIQIA_APP_KEY",
            object : OnInitCallback {
                override fun onSuccess(clientId: String) {
                    startSobot(context)
                }

                override fun onFailure(code: Int, message: String) {
                    Timber.tag("美洽").e("打开失败,$message")
                }
            }
        )
    }

    internal fun startSobot(context: Context) {
        // Set before the intent is built so the chat shows the client avatar passed in clientInfo.
        MQConfig.isShowClientAvatar = true
        val userManager = context.getUserManager()
        val user: User = userManager.getUser()
        val clientInfo = HashMap<String, String>()
        clientInfo["name"] = user.username
        // A user with an empty head URL gets a fixed default image path instead. Both paths go
        // through ImageUrlUtil.getUrl.
        clientInfo["avatar"] = if (TextUtils.isEmpty(user.headUrl)) {
            ImageUrlUtil.getUrl("pictur/2018/0207/ec4980af-8c8b-41d7-a592-3602b4439184.png")
        } else {
            ImageUrlUtil.getUrl(user.headUrl)
        }
        val intent = MQIntentBuilder(context)
            .setCustomizedId("" + user.id)
            .setClientInfo(clientInfo)
            .build()

        context.startActivity(intent)
    }

}
