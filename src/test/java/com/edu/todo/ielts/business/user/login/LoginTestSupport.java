package com.edu.todo.ielts.business.user.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.blankj.utilcode.util.Utils;
import com.edu.todo.ielts.business.user.UserComponent;
import com.galdefen.android.framework.AppComponent;
import com.galdefen.android.framework.HostConfigManager;
import com.galdefen.android.framework.user.UserManager;
import com.galdefen.stub.server.BackendServer;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Backend stand-in per test, a logged-out start, and helpers to wait, type, click and read started screens. */
public abstract class LoginTestSupport {

    /** Joins the login part as App does: hosts, utilcode (App's AppUtils call), then the user component. */
    public static class LoginTestApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            HostConfigManager.init(this);
            Utils.init(this);
            UserComponent.INSTANCE.init(this, "YOUR_USER_APP_ID", "YOUR_USER_APP_SECRET");
        }
    }

    protected BackendServer server;

    @Before
    public void startBackend() {
        server = BackendServer.start();
        System.setProperty("app.host", server.baseUrl());
        HostConfigManager.init(app());
        userManager().loginOut(UserManager.LogOutReason.BY_USER);
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("shanyan.available");
        System.clearProperty("shanyan.phone");
    }

    /** A plain screen to start others from, as the app's screens do. */
    protected static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static UserManager userManager() {
        return UserManager.getInstance(app());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending layout and timers of the next 100 ms run. */
    protected static void idleFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds (at most 20 s; the first request of a run is slow). */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with this text, however ToastUtils built it. */
    protected static void waitForToast(String text) {
        try {
            waitUntil(() -> text.equals(latestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", latest " + latestToast());
        }
    }

    protected static String latestToast() {
        if (ShadowToast.getTextOfLatestToast() != null || ShadowToast.getLatestToast() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        List<String> texts = texts(ShadowToast.getLatestToast().getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The intents started since the last call, in order. */
    protected static List<Intent> startedIntents() {
        List<Intent> out = new ArrayList<>();
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            out.add(0, i); // Robolectric hands the newest first; keep the order they were started in
        }
        return out;
    }

    protected static List<String> startedClasses() {
        List<String> out = new ArrayList<>();
        for (Intent i : startedIntents()) out.add(i.getComponent().getClassName());
        return out;
    }

    /** The screens a login ends on: home (when the app's component is in the build), then extras. */
    protected static List<String> homeAnd(Class<?>... more) {
        List<String> out = new ArrayList<>();
        AppComponent component = AppComponent.getInstance();
        if (component != null) out.add(component.getHomePageIntent(app()).getComponent().getClassName());
        for (Class<?> c : more) out.add(c.getName());
        return out;
    }

    /** A registered (not new) user of the backend, optionally with a password. */
    protected JsonObject registeredUser(String mobile, String password) {
        JsonObject user = server.userByMobile(mobile, true);
        user.addProperty("isNewRegister", false);
        if (password != null) user.addProperty("password", password);
        return user;
    }

    protected static void type(Activity activity, int id, String text) {
        EditText input = activity.findViewById(id);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input); // Robolectric keeps the activity's focus apart
        input.setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
