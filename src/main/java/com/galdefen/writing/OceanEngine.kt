package com.galdefen.writing

import android.app.Application
import android.content.SharedPreferences

import com.galdefen.android.device.DeviceUniqueIdProvider
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.android.framework.util.PreferenceFactory

import io.reactivex.schedulers.Schedulers

import timber.log.Timber

internal class OceanEngine(private val application: Application) {
    private fun getHasReported(): Boolean {
        return sp.getBoolean(SP_HAS_REPORTED, false)
    }

    private fun setHasReported(isSend: Boolean) {
        sp.edit().putBoolean(SP_HAS_REPORTED, isSend).apply()
    }


    /**
     * Sends only the OAID, once per install; the other identifier fields are empty strings. No
     * observeOn, so the success log runs on an io thread, and a failure is dropped without retry
     * until the next call.
     */
    fun report() {
        if (getHasReported()) return
        val androidId = ""
        val oaid = DeviceUniqueIdProvider.getOaid()
        val params = DeviceUniqueIdParams("", "", "", oaid)
        RetrofitProvider.getInstance(application)
            .getServiceKt(HostConfigManager.getHostConfig().httpHost, AppApiService::class.java)
            .reportOceanEngineData(params)
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.isSuccess) setHasReported(true)
                Timber.tag("Advertising").d("androidId:$androidId,oaid:$oaid")
            }, {
                // 上报失败时忽略
            })
    }

    internal companion object {
        private const val SP_FILE_NAME = "report"
        private const val SP_HAS_REPORTED = "hasReported"
    }

    /**
     * Declared after the methods, but only they read it, so its place in initialization order does
     * not matter.
     */
    private val sp: SharedPreferences = PreferenceFactory.with(application).get(SP_FILE_NAME)
}
