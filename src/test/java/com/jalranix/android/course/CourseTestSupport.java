package com.jalranix.android.course;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.galdefen.android.framework.HostConfigManager;
import com.galdefen.android.framework.user.User;
import com.galdefen.android.framework.user.UserManager;
import com.galdefen.stub.server.BackendServer;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared pieces of the course tests: one backend for the JVM, a logged-in user, waiting, a calendar. */
public final class CourseTestSupport {
    private static BackendServer server;

    private CourseTestSupport() {
    }

    /** The backend stand-in, started once; the app's hosts point at it. */
    public static BackendServer backend() {
        // The app's Application does this first; utilcode must not meet the app first on a worker thread.
        Utils.init(RuntimeEnvironment.getApplication());
        if (server == null) server = BackendServer.start();
        System.setProperty("app.host", server.baseUrl());
        HostConfigManager.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Logs a new user in through the backend's session, as the login screens do. */
    public static User login(String mobile) {
        BackendServer s = backend();
        User user = new Gson().fromJson(s.login(s.userByMobile(mobile, true)), User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).login(UserManager.LoginType.VERIFY_CODE, user);
        return user;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    /** Installs an in-memory calendar provider ("com.android.calendar") and returns it. */
    public static FakeCalendar calendar() {
        return Robolectric.setupContentProvider(FakeCalendar.class, "com.android.calendar");
    }

    /** The calendar provider the device would have: calendars, events and reminders kept in memory. */
    public static class FakeCalendar extends ContentProvider {
        public final List<ContentValues> calendars = new ArrayList<>();
        public final List<ContentValues> events = new ArrayList<>();
        public final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<ContentValues> table(Uri uri) {
            String t = uri.getPathSegments().get(0);
            return t.equals("calendars") ? calendars : t.equals("events") ? events : reminders;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = table(uri);
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            rows.add(row);
            return Uri.parse("content://com.android.calendar/" + uri.getPathSegments().get(0) + "/" + rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", CalendarContract.Events.TITLE});
            for (ContentValues row : table(uri)) {
                boolean match = args == null
                        || (args[0].equals(row.getAsString(CalendarContract.Calendars.ACCOUNT_NAME))
                        && args[1].equals(row.getAsString(CalendarContract.Calendars.ACCOUNT_TYPE))
                        && args[2].equals(row.getAsString(CalendarContract.Calendars.OWNER_ACCOUNT)));
                if (match) cursor.addRow(new Object[]{row.getAsInteger("_id"), row.getAsString(CalendarContract.Events.TITLE)});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The text of the latest toast, also when it was shown through a custom view (ToastUtils). */
    public static String toastText() {
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null : findText(toast.getView());
    }

    private static String findText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
