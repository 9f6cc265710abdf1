/*
 * Runs the directional push requests on an io thread and delivers results on the main thread,
 * building the service from RetrofitProvider with the current httpHost on every call.
 * setDirectionalpush fires and forgets: it ignores the response and only logs the final error.
 * getDirectionalpushInfo returns a fresh LiveData that receives one value, either the server data
 * or null.
 */
package com.galdefen.writing

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.writing.DirectionalpushApiService.DirectionalpushResult

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class DirectionalpushViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 个性化内容推荐  开启/关闭
     */
     fun setDirectionalpush(state: String) {
        RetrofitProvider.getInstance(getApplication<Application>())
            .getServiceKt(HostConfigManager.hostConfig.httpHost, DirectionalpushApiService::class.java)
            .setDirectionalpush(state)
            .retry(3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<HttpResult<Any>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: HttpResult<Any>) {

                }

                override fun onError(e: Throwable) {
                    Timber.tag("Directionalpush").e(e, "更新定向推送内容开关失败")
                }
            })
    }

    /**
     * 构建一个MutableLiveData
     */
    fun getDirectionalpushInfo(): LiveData<DirectionalpushResult?> {
        // A new instance is created per call, so observers of an earlier call's LiveData never see
        // later results.
        val data = MutableLiveData<DirectionalpushResult?>()
        RetrofitProvider.getInstance(getApplication<Application>())
            .getServiceKt(HostConfigManager.hostConfig.httpHost, DirectionalpushApiService::class.java)
            .getDirectionalpushInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<HttpResult<DirectionalpushResult>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: HttpResult<DirectionalpushResult>) {
                    if (t.isSuccess) {
                        data.value = t.data
                    } else {
                        // Null stands for both a server-reported failure and a transport error, so
                        // observers cannot tell the two apart from the value alone.
                        data.value = null
                    }
                }

                override fun onError(e: Throwable) {
                    data.value = null
                    Timber.tag("Directionalpush").e(e, "更新定向推送内容开关失败")
                }
            })
        return data
    }
}
