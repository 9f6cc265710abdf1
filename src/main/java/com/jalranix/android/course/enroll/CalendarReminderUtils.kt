/*
 * Writes lesson events into the system calendar through the CalendarContract content provider.
 * addCalendarEvent first finds, or creates, a local calendar identified by the fixed account
 * constants. It then inserts an event row, followed by a reminder row keyed to the new event's id.
 * checkAndAddCalendarAccount joins lookup and creation and yields -1 when neither produces an id.
 * deleteCalendarEvent scans events and removes those whose title matches exactly. Every call goes
 * through the given Context's content resolver, and the provider requires calendar permissions.
 */
package com.jalranix.android.course.enroll

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import java.util.Calendar
import java.util.TimeZone

internal object CalendarReminderUtils {

    private const val CALENDARS_NAME = "coursecalendar"
    private const val CALENDARS_ACCOUNT_NAME = "reminder@coursecalendar.example"
    private const val CALENDARS_ACCOUNT_TYPE = "com.android.coursecalendar"
    private const val CALENDARS_DISPLAY_NAME = "上课提醒"
    /**
     * These three URIs address CalendarContract's calendars, events and reminders tables
     * respectively.
     */
    private const val CALENDER_URL = "content://com.android.calendar/calendars"
    private const val CALENDER_EVENT_URL = "content://com.android.calendar/events"
    private const val CALENDER_REMINDER_URL = "content://com.android.calendar/reminders"

    /**
     * 检查是否存在日历账户，不存在则会添加
     *
     * @param context context
     * @return 已存在或新增的账户id
     */
    private fun checkAndAddCalendarAccount(context: Context): Int {
        // Lookup comes first, so repeated calls reuse one calendar instead of creating a new one
        // each time.
        val oldId = checkCalendarAccount(context)
        return if (oldId >= 0) oldId
        else {
            val addId = addCalendarAccount(context)
            // The insert returns a Long row id, but this method returns an Int. After a successful
            // insert, the id is therefore re-read by query; if that query finds nothing, -1 is
            // still returned.
            if (addId >= 0) checkCalendarAccount(context) else -1
        }
    }

    /**
     * 检查是否存在日历账户
     *
     * @param context context
     * @return 已存在的账户id
     */
    private fun checkCalendarAccount(context: Context): Int {
        // The match uses account name, account type and owner account, which addCalendarAccount
        // sets to the account name. Only a calendar created that way matches.
        context.contentResolver.query(
            Uri.parse(CALENDER_URL),
            null,
            "((${CalendarContract.Calendars.ACCOUNT_NAME} = ?) AND (${CalendarContract.Calendars.ACCOUNT_TYPE} = ?) AND (${CalendarContract.Calendars.OWNER_ACCOUNT} = ?))",
            arrayOf(CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE, CALENDARS_ACCOUNT_NAME),
            null
        )?.use {
            // If several rows match, the first row's _ID is used.
            return if (it.count > 0) {
                it.moveToFirst()
                it.getInt(it.getColumnIndex(CalendarContract.Calendars._ID))
            } else {
                -1
            }
        }
        // Reached only when the provider returns a null cursor.
        return -1
    }

    /**
     * 添加日历账户
     *
     * @param context context
     * @return 账户id
     */
    private fun addCalendarAccount(context: Context): Long {
        // The calendar's time zone is fixed to the device default at creation time.
        val timeZone = TimeZone.getDefault()
        val value = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, CALENDARS_NAME)
            put(CalendarContract.Calendars.CALENDAR_COLOR, "#FC9D30")
            put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
            put(
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER
            )
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME)
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        }
        // Creating a calendar for a custom account is a sync-adapter write. That requires
        // CALLER_IS_SYNCADAPTER=true plus the account name and type as query parameters.
        Uri.parse(CALENDER_URL).buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
            .build().also { uri ->
                val result = context.contentResolver.insert(uri, value)
                // parseId reads the trailing numeric path segment, so a returned .../calendars/7
                // gives 7.
                return if (result == null) -1 else ContentUris.parseId(result)
            }
    }

    /**
     * A null context or a failed calendar lookup returns silently; the caller gets no signal
     * either way.
     */
    internal fun addCalendarEvent(context: Context?, lesson: EnrollApiService.CalendarLesson) {
        context ?: return
        val calendarId = checkAndAddCalendarAccount(context)
        if (calendarId < 0) return
        // Round-tripping through Calendar leaves the milliseconds unchanged, so a start of 1000 ms
        // yields a startTime of 1000.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = lesson.start
        val startTime = calendar.time.time
        calendar.timeInMillis = lesson.end
        val endTime = calendar.time.time
        val value = ContentValues().apply {
            put(CalendarContract.Events.TITLE, lesson.title)
            put(CalendarContract.Events.DESCRIPTION, lesson.notes)
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.DTSTART, startTime)
            put(CalendarContract.Events.EVENT_LOCATION, "在线课堂")
            put(CalendarContract.Events.DTEND, endTime)
            put(CalendarContract.Events.HAS_ALARM, 1)
            // DTSTART and DTEND are absolute epoch milliseconds, so this zone id does not move the
            // event's instant.
            put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")
        }

        // If the event insert fails, no reminder is written.
        val uri =
            context.contentResolver.insert(Uri.parse(CALENDER_EVENT_URL), value) ?: return
        // Clearing is required so that the event columns are not sent to the reminders table.
        value.clear()
        value.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri))
        // relative is milliseconds before the start, converted with integer division. For example,
        // 900000 / 1000 / 60 = 15 minutes, and anything under 60000 becomes 0.
        value.put(CalendarContract.Reminders.MINUTES, lesson.relative / 1000 / 60)
        value.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        context.contentResolver.insert(Uri.parse(CALENDER_REMINDER_URL), value)
    }

    fun deleteCalendarEvent(context: Context?, title: String) {
        context ?: return

        // With no selection, rows from every readable calendar are returned, and title filtering
        // happens in the loop. A same-titled event in another calendar is therefore deleted too.
        context.contentResolver.query(
            Uri.parse(CALENDER_EVENT_URL), null, null, null, null
        )?.use {
            if (it.count > 0) {
                it.moveToFirst()
                while (!it.isAfterLast) {
                    val eventTitle =
                        it.getString(it.getColumnIndex(CalendarContract.Events.TITLE))
                    // An empty title matches nothing, so it deletes nothing.
                    if (!TextUtils.isEmpty(title) && title == eventTitle) {
                        val id = it.getInt(it.getColumnIndex(CalendarContract.Events._ID))
                        val deleteUri = ContentUris.withAppendedId(
                            Uri.parse(CALENDER_EVENT_URL), id.toLong()
                        )
                        val row = context.contentResolver.delete(
                            deleteUri,
                            null,
                            null
                        )
                        // delete returns a row count. The scan stops only on -1; a count of 0
                        // moves on to the next row.
                        if (row == -1) {
                            return
                        }
                    }
                    it.moveToNext()
                }
            }
        }
    }
}
