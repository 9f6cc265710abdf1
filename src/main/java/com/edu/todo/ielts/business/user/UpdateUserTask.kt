/*
 * Fetches the current user's details from the server and copies a changed nickname, avatar or VIP
 * state into the local user manager. run checks eligibility at once; the reply is handled on the
 * main thread, where the login state is checked again before any write. Only fields that differ
 * are written.
 */
package com.edu.todo.ielts.business.user

import android.app.Application
import com.edu.todo.ielts.business.user.login.LoginApi
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.getUserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * 更新用户信息任务
 */
class UpdateUserTask(private val application: Application) : Runnable {

    companion object {

        private const val DEBUG = false

        private const val LOG_TAG = "更新用户信息任务"

    }

    override fun run() {
        val localUserManager = getUserManager(application)
        //仅对登录超过一分钟且非新注册的用户更新
        if (localUserManager.run {
                // Example: a loginTime 30 s ago gives 30,000 ms, not above 60,000, so nothing is
                // fetched; 90 s ago proceeds. New registrations are always skipped.
                isLogin && user.isNewRegister.not() && System.currentTimeMillis() - user.loginTime > TimeUnit.MINUTES.toMillis(
                    1
                )
            }
        ) {

            RetrofitProvider.getInstance(application)
                .getService(HostConfigManager.hostConfig.httpHost, LoginApi::class.java)
                .reLoginAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it: HttpResult<User> ->
                    if (localUserManager.isLogin) {
                        if (it.isSuccess && it.data != null) {
                            Timber.tag(LOG_TAG).i("获取用户信息成功")
                            val data = it.data!!

                            //更新用户昵称
                            val currentUser = localUserManager.user
                            if (currentUser.username != data.username
                                || currentUser.headUrl != data.headUrl
                            ) {
                                Timber.tag(LOG_TAG).i("更新用户昵称或头像")
                                // copy keeps every other field of the current user and replaces
                                // only name and avatar.
                                localUserManager.updateUser(
                                    currentUser.copy(
                                        username = data.username,
                                        headUrl = data.headUrl
                                    )
                                )
                            }

                            //更新用户会员状态
                            if (DEBUG || currentUser.vip.vipStatus != data.vip.vipStatus
                                || currentUser.vip.vipDetail?.endTime != data.vip.vipDetail?.endTime
                            ) {
                                Timber.tag(LOG_TAG).i("更新会员状态")
                                localUserManager.updateVip(data.vip)
                            }
                        } else {
                            Timber.tag(LOG_TAG).i("获取用户信息失败,${it.msg}")
                        }
                    } else {
                        Timber.tag(LOG_TAG).i("用户已经退出登录，丢弃数据")
                    }
                }) {
                    Timber.tag(LOG_TAG).e(it, "获取用户信息失败")
                }
        }
    }
}
