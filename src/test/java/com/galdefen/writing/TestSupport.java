package com.galdefen.writing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.blankj.utilcode.util.Utils;
import com.galdefen.android.framework.user.User;
import com.galdefen.android.framework.user.UserManager;
import com.galdefen.host.DeviceCalendarProvider;
import com.galdefen.stub.server.BackendServer;
import com.galdefen.stub.server.EnrollApiRoutes;
import com.galdefen.writing.home.HomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import timber.log.Timber;

/**
 * What the tests share. Each test runs under the manifest's App as a device starts it after the
 * privacy consent, pointed at its own backend stand-in, logged out; what it started is released
 * after it. Then helpers to log in, wait, read toasts and walk views.
 */
public abstract class TestSupport {
    /** The running test's backend stand-in. */
    protected static BackendServer server;

    /** The activities the test created and has not destroyed, with the last lifecycle step of each. */
    private final Map<Activity, String> activities = new LinkedHashMap<>();
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle state) { activities.put(a, "created"); }
        @Override public void onActivityStarted(Activity a) { activities.put(a, "started"); }
        @Override public void onActivityResumed(Activity a) { activities.put(a, "resumed"); }
        @Override public void onActivityPaused(Activity a) { activities.put(a, "paused"); }
        @Override public void onActivityStopped(Activity a) { activities.put(a, "stopped"); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        @Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
    };

    /**
     * Robolectric has run App.onCreate before this, without the consent. As on a start that finds
     * it (as the launcher does), the consent is stored and App's main-process start-up runs, with
     * the hosts (property app.host) pointed at a backend stand-in on a free port.
     */
    @Before
    public final void startApp() {
        // utilcode's init provider, which a device runs on the main thread at start, isn't run here
        Utils.init(app());
        server = BackendServer.start();
        System.setProperty("app.host", server.baseUrl());
        // singletons outlive the application between tests: each starts as a new install
        userManager().loginOut(UserManager.LogOutReason.BY_USER);
        PrivacyManager.INSTANCE.markAsAgreed(app());
        ((App) app()).onMainProcessCreate();
        app().registerActivityLifecycleCallbacks(tracker);
    }

    /**
     * Destroys the activities the test left alive, so that their views, observers, players and
     * timers don't act in later tests (they would run their animations, and with them Robolectric's
     * clock, inside a later test's idle), then stops the backend.
     */
    @After
    public final void release() {
        List<Activity> alive = new ArrayList<>(activities.keySet());
        for (int i = alive.size() - 1; i >= 0; i--) {
            Activity a = alive.get(i);
            String step = activities.get(a);
            if (step.equals("resumed")) InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            if (!step.equals("created") && !step.equals("stopped")) {
                ReflectionHelpers.callInstanceMethod(Activity.class, a, "performStop",
                        ClassParameter.from(boolean.class, true), ClassParameter.from(String.class, "test end"));
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            View decor = a.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
        }
        app().unregisterActivityLifecycleCallbacks(tracker);
        Timber.uprootAll(); // App's start-up plants a tree each time
        server.stop();
        System.clearProperty("shanyan.available");
        System.clearProperty("shanyan.phone");
    }

    /** As on a first start: the privacy consent not given yet (App's start-up has run all the same). */
    public static void withoutConsent() {
        app().getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static UserManager userManager() {
        return UserManager.getInstance(app());
    }

    /** Logs a user with this mobile in on the backend (created when new) and in the app. */
    public static User login(String mobile) {
        User user = new Gson().fromJson(server.login(server.userByMobile(mobile, true)), User.class);
        userManager().login(UserManager.LoginType.VERIFY_CODE, user);
        return user;
    }

    /** A registered (not new) user of the backend, optionally with a password. */
    public static JsonObject registeredUser(String mobile, String password) {
        JsonObject user = server.userByMobile(mobile, true);
        user.addProperty("isNewRegister", false);
        if (password != null) user.addProperty("password", password);
        return user;
    }

    public static void enrol(User user, int... courseIds) {
        for (int id : courseIds) EnrollApiRoutes.enrol(server, server.users().getAsJsonObject(String.valueOf(user.getId())), id);
    }

    /** The position the backend holds for this lesson, or null. */
    public static Long progress(User user, String courseId, String lessonId) {
        JsonElement p = server.state("lessonProgress").get(user.getId() + "/" + courseId + "/" + lessonId);
        return p == null ? null : p.getAsLong();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock 10 ms a step, until the condition holds; fails the test when
     * it doesn't within 20 s (the first request of a run is slow).
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        try {
            waitUntil(() -> text.equals(latestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", latest " + latestToast());
        }
    }

    /** The text of the latest toast, also when ToastUtils built it with its own view; the looper doesn't run. */
    public static String latestToast() {
        if (ShadowToast.getTextOfLatestToast() != null || ShadowToast.getLatestToast() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        List<String> texts = texts(ShadowToast.getLatestToast().getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** The views of this type in the tree, the root included. */
    public static <V extends View> List<V> descendants(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(descendants(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The texts of the text views (buttons included) that the tree shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The shown view with exactly this text, or null. */
    public static View findByText(View root, String text) {
        for (TextView v : descendants(root, TextView.class)) {
            if (v.isShown() && text.contentEquals(v.getText())) return v;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A plain screen to start others from, as the app's screens do. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intents started since the last call, in order. */
    public static List<Intent> startedIntents() {
        List<Intent> out = new ArrayList<>();
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            out.add(0, i); // Robolectric hands the newest first; keep the order they were started in
        }
        return out;
    }

    public static List<String> startedClasses() {
        List<String> out = new ArrayList<>();
        for (Intent i : startedIntents()) out.add(i.getComponent().getClassName());
        return out;
    }

    /** The screens a login ends on: home, then these. */
    public static List<String> homeAnd(Class<?>... more) {
        List<String> out = new ArrayList<>();
        out.add(HomeActivity.class.getName());
        for (Class<?> c : more) out.add(c.getName());
        return out;
    }

    public static void type(Activity activity, int id, String text) {
        EditText input = activity.findViewById(id);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input); // Robolectric keeps the activity's focus apart
        input.setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Installs the device's calendar provider ("com.android.calendar", the launcher's) as a phone has it. */
    public static void calendar() {
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, "com.android.calendar");
    }

    /** The rows of that calendar's table: calendars, events or reminders. */
    public static List<ContentValues> calendarRows(String table) {
        List<ContentValues> out = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                out.add(row);
            }
        }
        return out;
    }
}
