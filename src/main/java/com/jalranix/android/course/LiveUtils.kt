package com.jalranix.android.course

import android.content.Context
import android.content.Intent
import com.galdefen.lib.video.live.LiveRoomActivity
import com.galdefen.lib.video.playback.PlayBackActivity
import com.galdefen.lib.video.vod.legacy.VodCourseActivity

/**
 * Opens a lesson of an enrolled course: the live room, the replay screen or the recorded-video
 * screen. viewNode is where the user stopped watching (ms).
 */
object LiveUtils {

    fun requestLive(context: Context, title: String?, courseId: String, liveId: String) {
        context.startActivity(
            Intent(context, LiveRoomActivity::class.java)
                .putExtra("title", title ?: "")
                .putExtra("course_id", courseId)
                .putExtra("live_id", liveId)
        )
    }

    fun requestRep(context: Context, viewNode: Int, courseId: String, id: Int, title: String?) {
        PlayBackActivity.start(context, courseId, id.toString(), title ?: "", viewNode.toLong())
    }

    fun goLu(context: Context, id: Int, courseId: String, viewNode: Int) {
        VodCourseActivity.start(context, courseId, id.toString(), viewNode)
    }
}
