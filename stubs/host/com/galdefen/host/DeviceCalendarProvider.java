// Stand-in for the phone's calendar provider (content://com.android.calendar), which a device has
// and Robolectric has not: calendars, events and reminders kept in an in-memory SQLite database for
// the launcher's run. The host's part, like AppLauncher.
package com.galdefen.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps calendars, events and reminders in an in-memory SQLite database, each table named by the
 * URI's first path segment.
 */
public class DeviceCalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, calendar_color, account_name, account_type,"
                + " calendar_displayName, visible, calendar_access_level, sync_events, calendar_timezone, ownerAccount,"
                + " canOrganizerRespond)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title, description, calendar_id, dtstart, dtend,"
                + " eventLocation, hasAlarm, eventTimezone)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getPathSegments().get(0), null, values);
        System.out.println("[device] calendar " + uri.getPathSegments().get(0) + " row " + id + ": " + values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and returns 0, unlike the device's calendar provider, which updates
        // matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
