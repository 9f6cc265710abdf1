/*
 * Fetches a category's topics in pages of PAGE_SIZE at offset pageIndex * PAGE_SIZE. getTopicList
 * restarts from offset 0 and publishes to the shared topicListLiveData. getMoreTopic gives each
 * call its own LiveViewData and advances pageIndex only after a non-empty page. Results arrive on
 * the main thread, the same thread the fragment sets pageIndex from.
 */
package com.galdefen.ielts.business.writing.topic

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.net.HttpResultException
import com.galdefen.ielts.business.writing.WritingInjectionUtil
import com.galdefen.ielts.business.writing.WritingTopicList

import io.reactivex.android.schedulers.AndroidSchedulers

import timber.log.Timber

internal class TopicTaskCategoryViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        //分页加载的条数
        private const val PAGE_SIZE = 20
    }

    /**
     * This counts the pages already loaded; for example, a pageIndex of 2 requests offset 40.
     */
    var pageIndex = 0

    //写作话题列表
    val topicListLiveData: LiveViewData<WritingTopicList> = LiveViewData()

    /**
     * 从第一页重新加载话题数据
     */
    fun getTopicList(taskId: Int, categoryId: String? = null) {
        pageIndex = 0
        topicListLiveData.setLoading()
        WritingInjectionUtil.getWritingApiService(getApplication())
            .getWritingTopicList(taskId,categoryId, pageIndex * PAGE_SIZE, PAGE_SIZE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (!result.isSuccess) {
                    topicListLiveData.setError(result.msg)
                } else {
                    // Null data and empty content both become the empty state, so the !! below
                    // only runs when data is present.
                    if (result.data?.content.isNullOrEmpty()) {
                        topicListLiveData.setEmpty()
                    } else {
                        topicListLiveData.setData(result.data!!)
                    }
                }
            }, { throwable: Throwable ->
                if (throwable is HttpResultException) {
                    topicListLiveData.setError(throwable.message)
                } else {
                    topicListLiveData.setNetError()
                }
                Timber.tag("写作真题").e(throwable, "获取页面数据失败")
            })
    }

    fun getMoreTopic(taskId: Int, categoryId: String? = null): LiveViewData<WritingTopicList> {
        val liveViewData = LiveViewData<WritingTopicList>()
        liveViewData.setLoading()
        WritingInjectionUtil.getWritingApiService(getApplication())
            .getWritingTopicList(taskId,categoryId, pageIndex * PAGE_SIZE, PAGE_SIZE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (!result.isSuccess) {
                    liveViewData.setError(result.msg)
                } else {
                    // An empty page leaves pageIndex unchanged.
                    if (result.data?.content.isNullOrEmpty()) {
                        liveViewData.setEmpty()
                    } else {
                        liveViewData.setData(result.data!!)
                        pageIndex++
                    }
                }
            }, { throwable: Throwable ->
                liveViewData.setNetError()
                Timber.tag("写作真题").e(throwable, "加载更多数据失败")
            })
        return liveViewData
    }


}
