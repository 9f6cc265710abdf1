/*
 * Holds the state behind the enrolled-course screen and fetches it through the lazily built
 * Retrofit service. The screen reads the tab list, the first page of courses and further pages
 * from separate LiveData, and reads a recommendation only when the first tab has no courses. Each
 * list request sets a loading state first and then exactly one of error, empty, data or network
 * error on the main thread. All subscriptions share one CompositeDisposable, which is cleared when
 * the ViewModel ends.
 */
package com.jalranix.android.course.enrolllist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.jalranix.android.course.enrolllist.MyCourseTabApiService.CourseTabList
import com.jalranix.android.course.enrolllist.MyCourseTabApiService.MyCourseRecommendResponse
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class CourseTabViewModel(application: Application): AndroidViewModel(application) {
    private val apiService: MyCourseTabApiService by lazy {
        RetrofitProvider.getInstance(getApplication()).getService(HostConfigManager.getHostConfig().httpHost, MyCourseTabApiService::class.java)
    }
    /**
     * First page of a tab, kept apart from loadMoreLiveViewData so that a load-more result never
     * replaces the initial list state.
     */
    internal val myCourseLiveViewData: LiveViewData<MyCourseTabApiService.MyCourseTabListResp> = LiveViewData()
    internal val loadMoreLiveViewData: LiveViewData<MyCourseTabApiService.MyCourseTabListResp> = LiveViewData()
    internal var courseRecommendLiveData: MutableLiveData<MyCourseRecommendResponse?> = MutableLiveData()
    private val disposables = CompositeDisposable()

    /**
     * 获取课程tab
     */
    fun getCourseTabList(): LiveData<CourseTabList?> {
        // Each call makes a new LiveData, so every caller observes only its own request; an
        // unsuccessful response or an error leaves it without a value.
        val result = MutableLiveData<CourseTabList?>()
        disposables.add(apiService.getTabList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess) {
                    result.postValue(it.data)
                }
            }, {
                Timber.tag("我的课表").e(it)
            }))
        return result
    }

    /**
     * 获取课程列表数据
     */
    fun loadCourseData(tabType: Int, offset: Int, size: Int, firstQuery: Int = 0) {
        // Uses value rather than postValue, so this method must be called on the main thread;
        // clearing it first stops a recommendation from an earlier query being shown with new
        // results.
        courseRecommendLiveData.value = null
        myCourseLiveViewData.setLoading()
        disposables.add(apiService.getMyCourseTab(tabType, offset, size, firstQuery)
            .doOnSuccess {
                if (tabType == 0) {
                    // Only tab 0 with a total of exactly 0 asks for a recommendation; a null data
                    // object gives null here, which does not equal 0.
                    if (it.data?.total == 0) {
                        // 调获取推荐接口
                        Timber.tag("我的课表").i("没有课程，获取课程推荐")
                        // Failures are caught here so that a broken recommendation call does not
                        // turn a valid empty list into a network error.
                        try {
                            courseRecommendLiveData.postValue(apiService.getMyCourseRecommend().blockingGet().data)
                        } catch (e: Exception) {
                            Timber.tag("我的课表").e(e, "获取课程推荐失败")
                        }
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!it.isSuccess) {
                    myCourseLiveViewData.setError(it.msg)
                } else {
                    // Both null data and an empty content list count as empty, so the data!! below
                    // only runs when content has at least one item.
                    if (it.data?.content.isNullOrEmpty()) {
                        myCourseLiveViewData.setEmpty()
                    } else {
                        myCourseLiveViewData.setData(it.data!!)
                    }
                }
            }, {
                Timber.tag("我的课表").e(it)
                myCourseLiveViewData.setNetError("网络错误")
            }))
    }

    /**
     * 加载更多
     */
    fun loadMoreCourseData(tabType: Int, offset: Int, size: Int, firstQuery: Int = 0) {
        // Clears any recommendation, though this method never fetches one itself.
        courseRecommendLiveData.value = null
        loadMoreLiveViewData.setLoading()
        disposables.add(apiService.getMyCourseTab(tabType, offset, size, firstQuery)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!it.isSuccess) {
                    loadMoreLiveViewData.setError(it.msg)
                } else {
                    if (it.data?.content.isNullOrEmpty()) {
                        loadMoreLiveViewData.setEmpty()
                    } else {
                        loadMoreLiveViewData.setData(it.data!!)
                    }
                }
            }, {
                Timber.tag("我的课表").e(it)
                loadMoreLiveViewData.setNetError("网络错误")
            }))
    }

    override fun onCleared() {
        // Disposes every pending request so that no callback writes to LiveData after the screen
        // is gone.
        disposables.clear()
    }
}
