package com.jalranix.android.course

import android.content.Context
import android.content.Intent

/**
 * Opens a lesson of an enrolled course: the live room, the replay screen or the recorded-video
 * screen. The screens live in the video modules, so they are started by class name with the
 * extras their own start() methods put.
 */
object LiveUtils {

    private const val LIVE_ROOM = "com.galdefen.lib.video.live.LiveRoomActivity"
    private const val PLAY_BACK = "com.galdefen.lib.video.playback.PlayBackActivity"
    private const val VOD_COURSE = "com.galdefen.lib.video.vod.legacy.VodCourseActivity"

    fun requestLive(context: Context, title: String?, courseId: String, liveId: String) {
        context.startActivity(
            intent(context, LIVE_ROOM)
                .putExtra("title", title ?: "")
                .putExtra("course_id", courseId)
                .putExtra("live_id", liveId)
        )
    }

    /** viewNode is where the user stopped watching (ms); PlayBackActivity.start takes it as position. */
    fun requestRep(context: Context, viewNode: Int, courseId: String, id: Int, title: String?) {
        context.startActivity(
            intent(context, PLAY_BACK)
                .putExtra("course_id", courseId)
                .putExtra("lesson_id", id.toString())
                .putExtra("title", title ?: "")
                .putExtra("position", viewNode.toLong())
        )
    }

    /** Same extras as VodCourseActivity.start(context, courseId, lessonId, position). */
    fun goLu(context: Context, id: Int, courseId: String, viewNode: Int) {
        context.startActivity(
            intent(context, VOD_COURSE)
                .putExtra("course_id", courseId)
                .putExtra("lessonId", id.toString())
                .putExtra("position", viewNode)
        )
    }

    private fun intent(context: Context, className: String) =
        Intent().setClassName(context.packageName, className)
}
