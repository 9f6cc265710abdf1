/*
 * Drives the login screens. Each request goes through the lazily built LoginApi service on an IO
 * thread, and its reply is handled on the main thread. Progress is reported as Loading, then
 * Success, Error or Action, through a LiveData the caller observes. Every successful login,
 * whichever of the three kinds, passes through doLoginSuccess, which registers the user with
 * UserManager before publishing Success. The two verification-code requests publish to shared
 * LiveData fields, while login and reset calls create a fresh LiveData per call. The close and
 * transaction LiveData let fragments signal the host to close or switch screens.
 */
package com.edu.todo.ielts.business.user.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LoginViewModel(private val app: Application) : AndroidViewModel(app) {
    private val closeLiveData = MediatorLiveData<Boolean>()
    private val transactionLiveData = MediatorLiveData<Boolean>()
    val loginLiveData = MutableLiveData<Boolean>()
    /**
     * Built on first use with the host HostConfigManager returns at that moment, so a host change
     * after the first request does not reach this service instance.
     */
    private val loginApiService: LoginApi by lazy {
        RetrofitProvider.getInstance(getApplication())
            .getServiceKt(HostConfigManager.getHostConfig().httpHost, LoginApi::class.java)
    }
    /**
     * Shared across calls: every call to requestLoginVerificationCode returns this same object, so
     * observers from earlier calls also receive later results.
     */
    private val requestLoginCodeLiveData = MediatorLiveData<Resource<Boolean>>()
    private val requestResetCodeLiveData = MediatorLiveData<Resource<Boolean>>()

    companion object {
        private const val LOG_TAG = "LoginViewModel"
    }
    var type: Int = 0
    var areaCode: String = ""
    var mobile: String = ""


    fun notifyLoginState(isLogin: Boolean) {
        // postValue may be called from any thread; the value is delivered later on the main
        // thread, and several posts made before delivery collapse into the last one.
        loginLiveData.postValue(isLogin)
    }

    fun loginWithAuth(json: JsonObject): LiveData<Resource<User>> {
        val liveData = MediatorLiveData<Resource<User>>()
        // Loading and the final result are both posted, so if the reply is handled before the main
        // thread delivers Loading, observers may only see the result.
        liveData.postValue(Resource.Loading())
        loginApiService.loginWithAuth(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isSuccess) {
                    Timber.tag(LOG_TAG).i("闪验登录成功")
                    doLoginSuccess(UserManager.LoginType.SHAN_YAN, result.data!!, liveData)
                } else {
                    Timber.tag(LOG_TAG).e("闪验登录失败," + result.msg)
                    liveData.postValue(Resource.Error(result.msg))
                }
            }, { e ->
                Timber.tag(LOG_TAG).e(e, "闪验登录失败")
                // Every thrown error, whether network or parsing, maps to the same fixed
                // user-facing message; the throwable itself only goes to the log.
                liveData.postValue(Resource.Error("网络错误,请重试"))
            })
        return liveData
    }

    fun loginWithPassword(
        mobile: String,
        password: String,
        area: String
    ): LiveData<Resource<User>> {
        val liveData = MediatorLiveData<Resource<User>>()
        liveData.postValue(Resource.Loading())

        loginApiService.loginWithPassword(mobile, password, area)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isSuccess) {
                    Timber.tag(LOG_TAG).i("密码登录成功")
                    doLoginSuccess(UserManager.LoginType.PASSWORD, result.data!!, liveData)
                } else {
                    Timber.tag(LOG_TAG).e("密码登录失败," + result.msg)
                    liveData.postValue(Resource.Error(result.msg))
                }
            }, { e ->
                Timber.tag(LOG_TAG).e(e, "密码登录失败")
                liveData.postValue(Resource.Error("网络错误,请重试"))
            })
        return liveData
    }

    fun loginWithVerificationCode(mobile: String, code: String): LiveData<Resource<User>> {
        val liveData = MediatorLiveData<Resource<User>>()
        liveData.postValue(Resource.Loading())

        loginApiService.loginWithVerificationCode(mobile, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isSuccess) {
                    Timber.tag(LOG_TAG).i("验证码登录成功")
                    doLoginSuccess(UserManager.LoginType.VERIFY_CODE, result.data!!, liveData)
                } else {
                    Timber.tag(LOG_TAG).e("验证码登录失败," + result.msg)
                    liveData.postValue(Resource.Error(result.msg))
                }
            }, { e ->
                Timber.tag(LOG_TAG).e(e, "验证码登录失败")
                liveData.postValue(Resource.Error("网络错误,请重试"))
            })
        return liveData
    }

    private fun doLoginSuccess(
        loginType: UserManager.LoginType,
        user: User,
        liveData: MediatorLiveData<Resource<User>>
    ) {
        // The user is stored in UserManager before Success is posted, so an observer reacting to
        // Success already finds the session in place.
        UserManager.getInstance(app).login(loginType, user)
        liveData.postValue(Resource.Success(user))
    }

    fun requestLoginVerificationCode(mobile: String): LiveData<Resource<Boolean>> {
        requestLoginCodeLiveData.postValue(Resource.Loading())
        // The tracking event is recorded before the request is sent, so it is counted even when
        // the request later fails.
        sendGetVerifyCode("登录")
        loginApiService.getLoginVerifyCode(LoginVerifyCodeParams(mobile))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isSuccess) {
                    Timber.tag(LOG_TAG).i("获取验证码成功")
                    requestLoginCodeLiveData.postValue(Resource.Success(true))
                } else {
                    Timber.tag(LOG_TAG).e("获取验证码失败," + result.msg)
                    requestLoginCodeLiveData.postValue(Resource.Error(result.msg))
                }
                // Called after the LiveData post in both the success and failure branches, passing
                // isSuccess straight through.
                sendGetVerifyCodeResult("登录", result.isSuccess)
            }, { e ->
                Timber.tag(LOG_TAG).e(e, "获取验证码失败")
                sendGetVerifyCodeResult("登录", false)
                requestLoginCodeLiveData.postValue(Resource.Error("网络错误,请重试"))
            })
        return requestLoginCodeLiveData
    }

    fun requestResetPasswordVerificationCode(mobile: String): LiveData<Resource<Boolean>> {
        requestResetCodeLiveData.postValue(Resource.Loading())
        sendGetVerifyCode("找回密码")
        loginApiService.requestResetPasswordVerificationCode(mobile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == HttpResult.SUCCESS_CODE) {
                    requestResetCodeLiveData.postValue(Resource.Success(true))
                } else {
                    requestResetCodeLiveData.postValue(Resource.Error(result.msg))
                }
                sendGetVerifyCodeResult("找回密码", result.isSuccess)
            }, {
                it.printStackTrace()
                requestResetCodeLiveData.postValue(Resource.Error("网络错误,请重试"))
                sendGetVerifyCodeResult("找回密码", false)
            })
        return requestResetCodeLiveData
    }

    private fun sendGetVerifyCode(type: String) {

        // Sends an AppGetVerifyCode event whose service_type property carries the label passed in
        // by the two code-request methods.
        DataStatistics.getInstance().track("AppGetVerifyCode", JsonObject().apply {
            addProperty("service_type", type)
        })
    }

    private fun sendGetVerifyCodeResult(type: String, success: Boolean) {
    }

    fun resetPassword(
        mobile: String,
        code: String,
        password: String,
        area: String,
        type: Int
    ): LiveData<Resource<Boolean>> {
        val liveData = MediatorLiveData<Resource<Boolean>>()
        liveData.postValue(Resource.Loading())
        loginApiService.resetPassword(mobile, code, password, area, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result.code) {
                    HttpResult.SUCCESS_CODE -> {
                        liveData.postValue(Resource.Success(true))
                    }

                    "A00010" -> {
                        liveData.postValue(Resource.Action(result.msg))
                    }

                    else -> {
                        liveData.postValue(Resource.Error(result.msg))
                    }
                }
            }, { e ->
                liveData.postValue(Resource.Error("网络错误,请重试"))
            })
        return liveData
    }

    /**
     * Exposed as read-only LiveData so only close() can post to it.
     */
    fun observeClose(): LiveData<Boolean> {
        return closeLiveData
    }

    fun close() {
        closeLiveData.postValue(true)
    }

    /**
     * Observers receive the Boolean passed to transactionToReset unchanged and decide from it
     * which fragment to show.
     */
    fun observeTranscation(): LiveData<Boolean> {
        return transactionLiveData
    }

    fun transactionToReset(isResetFragment: Boolean) {
        transactionLiveData.postValue(isResetFragment)
    }
}
