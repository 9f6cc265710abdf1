/*
 * Loads popup ads from the server once the user is logged in, and shows a randomly chosen small ad
 * in a SmallAdDialog. Loaded lists go into adData. showSmallAd registers a one-shot observer on
 * it, tracked in showAdObservers, which waits until a list contains a small ad, shows it and then
 * drops every pending request. The public methods check that they run on the main thread, since
 * they add and remove LiveData observers.
 */
package com.galdefen.writing.home

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.util.AppExecutors
import com.galdefen.writing.AppApiService
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlin.random.Random
import timber.log.Timber

class PopupAdHelper(private val activity: FragmentActivity) {

    companion object {
        private const val LOG_TAG = "中弹"
        private const val SMALL_AD = "2"
        private const val FULL_SCREEN_AD = "1"
    }

    private val adData = MutableLiveData<List<AdvertisementEntity>>()


    init {
        AppExecutors.checkMainThread()
        val context = activity.applicationContext
        // Each login-state change that reports logged in triggers a fresh load, and the observer
        // is tied to the activity's lifecycle.
        UserManager.getInstance(context).loginStateLiveData.observe(activity, Observer {
            if (it.second.isLogin()) {
                Timber.tag(LOG_TAG).i("登录中弹广告")
                loadAd(activity.applicationContext)
            }
        })
    }

    private fun loadAd(context: Context) {
        // retry(3) resubscribes after up to three errors, so up to four requests are made. Results
        // arrive on an IO thread, hence postValue.
        RetrofitProvider.getInstance(context)
            .getService(HostConfigManager.getHostConfig().httpHost, AppApiService::class.java)
            .popAd.retry(3)
            .subscribeOn(Schedulers.io())
            .subscribe({
                val ad = it.data
                if (ad != null) {
                    adData.postValue(ad)
                    Timber.tag(LOG_TAG).i("获取中弹成功,共${ad.size}条")
                } else {
                    Timber.tag(LOG_TAG).i("获取中弹失败,${it.msg}")
                }
            }, {
                Timber.tag(LOG_TAG).e(it, "获取中弹失败")
            })
    }

    fun refreshAd() {
        AppExecutors.checkMainThread()
        val oldAd = adData.value
        // Only reloads when no list has arrived yet or the last one was empty.
        if (oldAd != null && oldAd.isNotEmpty()) return
        Timber.tag(LOG_TAG).i("刷新中弹广告")
        loadAd(activity.applicationContext)
    }

    /**
     * Observers added by showSmallAd, kept so that clearShowAdRequest can detach them. adData
     * holds them strongly while they are registered.
     */
    private val showAdObservers = ArrayList<WeakReference<Observer<List<AdvertisementEntity>>>>()

    fun clearShowAdRequest() {
        AppExecutors.checkMainThread()
        for (ref in showAdObservers) {
            val observer = ref.get() ?: continue
            adData.removeObserver(observer)
        }
        showAdObservers.clear()
    }

    fun showSmallAd() {
        AppExecutors.checkMainThread()
        // Drops any earlier pending request, so at most one waits on adData.
        clearShowAdRequest()

        val observer = object : Observer<List<AdvertisementEntity>> {
            override fun onChanged(advertisementEntities: List<AdvertisementEntity>?) {
                if (advertisementEntities != null) {
                    // 过滤小广告
                    val smallAdList = advertisementEntities.filterTo(arrayListOf()) {
                        it.showType == SMALL_AD
                    }
                    // 随机取一个
                    val ad = smallAdList.randomOrNull(Random)
                    // If the list has no entry with showType SMALL_AD, the observer stays
                    // registered and waits for the next list.
                    if (ad != null) {
                        // 删除监听者
                        adData.removeObserver(this)
                        showSmallAd(activity.supportFragmentManager, ad)
                        clearShowAdRequest()
                    }
                }
            }
        }
        showAdObservers.add(WeakReference(observer))
        adData.observe(activity, observer)
    }

    private fun showSmallAd(fragmentManager: FragmentManager, ad: AdvertisementEntity) {
        val dialog = fragmentManager.findFragmentByTag(SmallAdDialog.TAG)
        // A fragment already under SmallAdDialog.TAG means a dialog is present, so no second one
        // is added.
        if (dialog != null) return
        // marketingPicbk must be non-null for the chosen ad, or !! throws.
        val newDialog = SmallAdDialog.newInstance(ad.jumpPath, ad.marketingPicbk!!)
        newDialog.onAdClickEventListener = {
            if (ad.spareAlpha.isNullOrEmpty()) {
                ad.jumpPath
            } else {
                ad.spareAlpha
            }
        }
        newDialog.show(fragmentManager, SmallAdDialog.TAG)
    }
}
