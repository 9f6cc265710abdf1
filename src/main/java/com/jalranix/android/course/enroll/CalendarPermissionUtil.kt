/*
 * Gates course reminders behind calendar permission and fills the device calendar with a course's
 * lessons fetched from the server. requestCalendarPermissions reports through its listener whether
 * calendar writes may proceed. insertCalendarEvents then loads the lesson list on an IO thread and
 * passes each lesson, on the main thread, to CalendarReminderUtils.addCalendarEvent. The insert
 * path does not check permission itself, so callers should wait for a true result from the
 * listener before calling it.
 */
package com.jalranix.android.course.enroll

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.framework.views.CheckPermissionUtil
import com.galdefen.android.framework.AppConfig
import com.galdefen.android.framework.net.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

object CalendarPermissionUtil {


    fun requestCalendarPermissions(context: Context, listener: (permit: Boolean) -> Unit) {
        // Only WRITE_CALENDAR is checked here, although both read and write are requested below.
        // When write is already granted, the listener runs at once, synchronously, with true.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            listener.invoke(true)
        } else {
            // Asking for a permission needs an Activity. With any other Context, the listener gets
            // false and no request is shown.
            if (context is Activity) {
                CheckPermissionUtil.requestPermission(
                    context,
                    arrayOf(
                        android.Manifest.permission.WRITE_CALENDAR,
                        android.Manifest.permission.READ_CALENDAR
                    ),
                    "日历权限", "开启日历权限可以把课程添加到日历提醒中"
                ) {
                    listener.invoke(it)
                }
            } else {
                listener.invoke(false)
            }
        }
    }

    fun insertCalendarEvents(context: Context, courseId: String) {
        // Work is subscribed on Schedulers.io() and observed on the main thread, so the calendar
        // inserts and toasts below run on the main thread.
        RetrofitProvider.getInstance(context)
            .getService(AppConfig.getInstance().appHost, EnrollApiService::class.java)
            .getCalendarLessonList(courseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null or unsuccessful response, or missing data, ends with no toast at all. The
                // success toast appears once every lesson has been handed over, even if
                // addCalendarEvent returned early for some of them.
                if (it != null && it.isSuccess) {
                    val data = it.data ?: return@subscribe
                    data.content.forEach {
                        CalendarReminderUtils.addCalendarEvent(context, it)
                    }
                    ToastUtils.showShort("添加课程提醒成功")
                }
            }, {
                ToastUtils.showShort("添加课程提醒失败")
                Timber.tag("CourseIntro").e("获取日历信息:$it")
            })
    }
}
