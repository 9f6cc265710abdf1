package com.galdefen.lib.video.playback.bokecc

import com.bokecc.sdk.mobile.live.replay.DWLiveReplay
import com.galdefen.lib.video.livechat.LiveChat
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * Turns a live lesson's record into the address the player loads, and yields the record's chat.
 */
object BokeccLiveRecordDataSource {
    /** The room of each address made here. */
    private val rooms = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun create(roomid: String, id: String, userid: String, viewertoken: String?): String {
        return DWLiveReplay.getRecordUrl(roomid, id, userid, viewertoken).also { rooms[it] = roomid }
    }

    /** The chat of the record at url in time order, each message with its time in the recording (ms). */
    fun chat(url: String): Single<List<Pair<Long, LiveChat>>> = Single.fromCallable {
        val roomid = rooms[url] ?: return@fromCallable emptyList<Pair<Long, LiveChat>>()
        DWLiveReplay.getChatMessages(roomid).map { it.time to LiveChat(it.userId, it.userName, it.content) }
    }.subscribeOn(Schedulers.io())
}
