package com.galdefen.lib.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdefen.android.framework.HostConfigManager;
import com.galdefen.android.framework.user.User;
import com.galdefen.android.framework.user.UserManager;
import com.galdefen.lib.video.playback.PlaybackComponent;
import com.galdefen.stub.server.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in, the app pointed at it, and a logged-in user enrolled in some courses. */
public final class VideoTestSupport {
    private VideoTestSupport() {
    }

    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start();
        System.setProperty("app.host", server.baseUrl());
        HostConfigManager.init(RuntimeEnvironment.getApplication());
        PlaybackComponent.INSTANCE.init(RuntimeEnvironment.getApplication());
        return server;
    }

    public static User login(BackendServer server, String... enrolledCourseIds) {
        User user = new Gson().fromJson(server.login(server.userByMobile("13812345678", true)), User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).login(UserManager.LoginType.VERIFY_CODE, user);
        JsonArray courses = new JsonArray();
        for (String id : enrolledCourseIds) {
            courses.add(id);
        }
        server.state("enrollments").add(String.valueOf(user.getId()), courses);
        return user;
    }

    /** The position the backend holds for this lesson, or null. */
    public static Long progress(BackendServer server, User user, String courseId, String lessonId) {
        JsonElement p = server.state("lessonProgress").get(user.getId() + "/" + courseId + "/" + lessonId);
        return p == null ? null : p.getAsLong();
    }

    /** Runs the main looper, its clock 10 ms a step, until condition holds (at most 5 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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
}
