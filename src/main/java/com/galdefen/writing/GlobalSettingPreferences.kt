/*
 * Holds the app's on-device switches for notifications and directional push in the GLOBAL_SET
 * preferences file, and the push client id in a separate PUSH_SET file. Every boolean getter
 * defaults to true, so an unset or cleared switch reads as enabled. A logout listener registered
 * at construction clears GLOBAL_SET only, which resets all switches to true while the id in
 * PUSH_SET is kept.
 */
package com.galdefen.writing

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.util.SingletonHolder

class GlobalSettingPreferences private constructor(context: Context) {

    /**
     * Instances are obtained through getInstance on this companion, which is handed the private
     * constructor. The constants are the preference keys in GLOBAL_SET.
     */
    companion object : SingletonHolder<GlobalSettingPreferences, Context>(::GlobalSettingPreferences){

        const val NOTIFICATION_ENABLED = "6"
        const val NOTIFY_BY_PHONE = "7"
        const val NOTIFY_BY_MESSAGE = "8"
        const val PUSH_DIRECTIONAL = "9"
    }

    private lateinit var sp:SharedPreferences
    private var sp_push:SharedPreferences

    init {
        UserManager.getInstance(context).addLoginListener(object : UserManager.LoginListener{
            override fun onUserLogin(loginType: UserManager.LoginType, user: User) {
            }

            override fun onUserLogout(logOutReason: UserManager.LogOutReason, user: User
            ) {
                // apply() writes to disk asynchronously, but reads through the same
                // SharedPreferences see the cleared values at once.
                sp.edit().clear().apply()
            }

        })

        sp = context.getSharedPreferences("GLOBAL_SET", Context.MODE_PRIVATE)
        sp_push = context.getSharedPreferences("PUSH_SET", Context.MODE_PRIVATE)
    }



    /**
     * 是否允许消息通知
     */
    fun isNotificationEnabled(): Boolean{
        return sp.getBoolean(NOTIFICATION_ENABLED, true)
    }
    /**
     * 是否允许定向推送 【个性化内容推荐】
     */
    fun isDirectionalPushEnabled(): Boolean{
        return sp.getBoolean(PUSH_DIRECTIONAL, true)
    }
    /**
     * 是否允许定向推送 【个性化内容推荐】
     */
    fun enableDirectionalPush(enable:Boolean){
        sp.edit {
            putBoolean(PUSH_DIRECTIONAL, enable)
        }
    }

    fun enableNotification(enable: Boolean){
        sp.edit {
            putBoolean(NOTIFICATION_ENABLED, enable)
        }
    }

    fun notifyByPhone(): Boolean{
        return sp.getBoolean(NOTIFY_BY_PHONE, true)
    }
    fun enableNotifyByPhone(state: Boolean){
        sp.edit {
            putBoolean(NOTIFY_BY_PHONE, state)
        }
    }

    fun notifyByMessage(): Boolean{
        return sp.getBoolean(NOTIFY_BY_MESSAGE, true)
    }

    fun enableNotifyByMessage(state: Boolean){
        sp.edit {
            putBoolean(NOTIFY_BY_MESSAGE, state)
        }
    }

    fun saveGTId(gtId:String){
        sp_push.edit().putString("gtid", gtId).apply()
    }

    fun getGTId():String?{
        return sp_push.getString("gtid", null)
    }

    //是否推送未读消息 消息通知的二级开关
    fun notifyUnReadMessage(): Boolean{
        // This uses a literal key instead of a companion constant, so any other reader must use
        // exactly the same string.
        return sp.getBoolean("NOTIFY_UN_READ_MESSAGE", true)
    }

    //是否推送未读消息 消息通知的二级开关
    fun enableNotifyUnReadMessage(state: Boolean){
        sp.edit().putBoolean("NOTIFY_UN_READ_MESSAGE", state).apply()
    }

}
