/*
 * Watches responses from the configured API host and, while a user is logged in, raises a shared
 * flag when the body says the account was signed in on another device. intercept counts each call
 * for the monitor's setup check, passes the request on, then runs checkAuth on the result;
 * LoginInvalidMonitor observes the flag.
 */
package com.edu.todo.ielts.business.user

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.user.getUserManager
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * 登录失效事件监听器
 *
 *
 * 功能点:
 * 请求结束后对响应进行解析 判断是否含有登录失效的提示消息
 *
 * @see LoginInvalidMonitor#onCreate(android.os.Bundle) 用于监听登录失效事件
 */
class LoginInvalidMonitorInterceptor(private val application: Application) : Interceptor {

    companion object {

        /**
         * 接口域名
         */
        private val host = Uri.parse(HostConfigManager.hostConfig.httpHost).host

        internal val userLoginInvalid = MutableLiveData<Boolean>()

        /**
         * Bumped on every intercepted call, possibly from several OkHttp threads at once.
         */
        internal val validCount = AtomicLong()

        private const val LOG_TAG = "ApiAuthInterceptor"

        private const val SAMPLE_ERROR_RESPONSE = """{"msg":"您的账号已在其他设备登录","sucess":"false"}"""

        /**
         * 默认的错误提示消息长度
         */
        private val DEFAULT_ERROR_MESSAGE_LENGTH: Int =
            SAMPLE_ERROR_RESPONSE.toByteArray(Charsets.UTF_8).size * 2

    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        validCount.getAndIncrement()

        val request = chain.request()
        val response = chain.proceed(request)
        // A failed check is logged and swallowed; the response is returned unchanged either way.
        try {
            checkAuth(request, response)
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).e(e, "处理失败")
        }
        return response
    }

    @Throws(IOException::class)
    private fun checkAuth(request: Request, response: Response) {
        val startTime = System.currentTimeMillis()

        //更新用户失效事件
        if (getUserManager(application).isLogin && response.isSuccessful) {
            val requestHost = request.url.host
            if (requestHost.trim() == host) {
                // peekBody copies up to the limit without consuming the body the caller reads; the
                // marker text must fall inside those bytes.
                val string = response.peekBody(DEFAULT_ERROR_MESSAGE_LENGTH.toLong()).string()
                if (string.contains("账号已在其他设备登录")) {
                    // postValue because this runs on an OkHttp thread.
                    userLoginInvalid.postValue(true)
                    val endTime = System.currentTimeMillis()
                    Timber.tag(LOG_TAG).w("登录失效,$string,监测增加耗时:${endTime - startTime}ms")
                    return
                }
            }
        }
    }
}
