/*
 * Holds the live screen's state as LiveData that the UI observes and writes. The two load calls
 * fetch over Retrofit on the io scheduler. They switch back to the main thread before setting
 * values, because LiveData values must be set there.
 */
package com.galdefen.lib.video.live

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.lib.video.LiveProduct
import com.galdefen.lib.video.LiveRoomInfo2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * The live room's state: its room info, screen orientation, small video window, chat mode and the
 * course the room recommends.
 */
class LiveViewModel(application: Application) : AndroidViewModel(application) {
    data class SmallWindowOpen(var opened: Boolean, var actionByClick: Boolean)

    enum class ChatState { ALL, ONLY_TEACHER, CLOSE }

    private val apiService by lazy {
        RetrofitProvider.getInstance(getApplication<Application>())
            .getServiceKt(HostConfigManager.getHostConfig().httpHost, LiveApiService::class.java)
    }

    val roomInfo = MutableLiveData<LiveRoomInfo2>()
    /**
     * Receives the backend's message, which may be null, when a reply is not a usable room, or a
     * fixed network-error text when the request fails.
     */
    val roomError = MutableLiveData<String>()

    private val mutableIsPortrait = MutableLiveData(false)
    val isPortrait: LiveData<Boolean> get() = mutableIsPortrait

    val smallWindowOpen = MutableLiveData(SmallWindowOpen(opened = true, actionByClick = false))

    private val mutableChatState = MutableLiveData(ChatState.ALL)
    val chatStateLiveData: LiveData<ChatState> get() = mutableChatState

    val recommendProduct = MutableLiveData<LiveProduct>()

    fun setIsPortrait(portrait: Boolean) {
        mutableIsPortrait.value = portrait
    }

    /** All messages, then the teacher's only, then none. */
    fun changeChatState() {
        val states = ChatState.values()
        // Steps to the next constant and wraps: from CLOSE, ordinal 2, (2 + 1) % 3 = 0 gives ALL.
        // The !! holds because mutableChatState starts at ALL and is assigned only here.
        mutableChatState.value = states[(chatStateLiveData.value!!.ordinal + 1) % states.size]
    }

    fun loadRoomInfo(courseId: String, liveId: String) {
        apiService.getLiveRoomInfo(courseId, liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val data = result.data
                // A room needs both a success flag and a non-null roomid; a successful reply
                // without roomid still goes to roomError.
                if (result.isSuccess && data?.roomid != null) roomInfo.value = data else roomError.value = result.msg
            }, {
                Timber.tag("直播间").e(it, "获取直播间信息失败")
                roomError.value = "网络错误，请稍后重试"
            })
    }

    /** The product of the room's live lesson whose code is id. */
    fun loadRecommendProduct(liveId: String, id: String) {
        // Each product's code is turned into a string and compared with id, and the first match
        // wins. No match, null content or a failed request leaves recommendProduct as it was.
        apiService.getLiveProducts(liveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.data?.content?.firstOrNull { it.code.toString() == id }?.let { recommendProduct.value = it }
            }, {
                Timber.tag("直播间").e(it, "获取推荐课程失败")
            })
    }
}
