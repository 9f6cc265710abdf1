/*
 * Loads the home tab's promotion and publishes it to recommendLiveData for HomeTabFragment. The
 * request goes to the HomeApi service built for the configured HTTP host. Results are delivered on
 * the main thread. Failure responses post null, successful ones post the data, and network errors
 * only log.
 */
package com.galdefen.writing.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.net.RetrofitProvider
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null means the server reported failure or sent no data, and observers treat both cases as
     * nothing to show.
     */
    val recommendLiveData = MutableLiveData<TabPageRecommend?>()

    /**
     * Each call starts a new request. The Disposable passed to onSubscribe is not stored, so the
     * request cannot be cancelled from here.
     */
    fun getTabPageRecommend() {
        RetrofitProvider
            .getInstance(getApplication())
            .getService(HostConfigManager.getHostConfig().httpHost, HomeApi::class.java)
            .getTabPageRecommend(2)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<HttpResult<TabPageRecommend>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(tabPageResult: HttpResult<TabPageRecommend>) {
                    if (!tabPageResult.isSuccess) {
                        Timber.tag("HomeTab").i("获取推荐失败," + tabPageResult.msg)
                        recommendLiveData.value = null
                    } else {
                        recommendLiveData.value = tabPageResult.data
                        // If data is null, the logged count falls back to 0, and null is still
                        // posted.
                        Timber.tag("HomeTab").i("获取推荐成功，共${tabPageResult.data?.total ?: 0}条")
                    }
                }

                // On an error nothing is posted, so observers keep whatever state they already
                // had.
                override fun onError(e: Throwable) {
                    Timber.tag("HomeTab").e(e, "获取推荐")
                }

            })
    }
}
