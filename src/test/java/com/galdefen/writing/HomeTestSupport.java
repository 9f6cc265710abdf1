package com.galdefen.writing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.blankj.utilcode.util.Utils;
import com.galdefen.android.framework.HostConfigManager;
import com.galdefen.android.framework.user.User;
import com.galdefen.android.framework.user.UserManager;
import com.galdefen.stub.server.BackendServer;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The backend stand-in, the app pointed at it, and a logged-in (or logged-out) user. */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    public static BackendServer startBackend() {
        // utilcode's init provider, which a device runs on the main thread at start, isn't run here
        Utils.init(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        System.setProperty("app.host", server.baseUrl());
        HostConfigManager.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Logs a user with this mobile in on the backend and in the app. */
    public static User login(BackendServer server, String mobile) {
        User user = new Gson().fromJson(server.login(server.userByMobile(mobile, true)), User.class);
        userManager().login(UserManager.LoginType.VERIFY_CODE, user);
        return user;
    }

    public static void logout() {
        userManager().loginOut(UserManager.LogOutReason.BY_USER);
    }

    public static UserManager userManager() {
        return UserManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast, however ToastUtils built it. */
    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null || ShadowToast.getLatestToast() == null) return text;
        List<String> texts = texts(ShadowToast.getLatestToast().getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
