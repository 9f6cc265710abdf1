// Backend stand-in for the app's servers: CourseIntroApiService (course intro, outline, teachers, VIP course).
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static com.galdefen.stub.server.BackendServer.obj;

/**
 * The intro, outline and teachers routes need the id both in the "CourseIntroApi" courses data and
 * in the home catalog; the VIP route reads its own "vip" table, keyed by code.
 */
public final class CourseIntroApiRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(BackendServer s) {
        s.post("course/intro/alpha", r -> {
            JsonObject o = intro(s, r.str("id"));
            if (o == null) throw new BackendServer.Fail("E000404", "课程不存在");
            JsonObject c = HomeApiRoutes.course(s, r.num("id", -1));
            // Without a session user, the "userid" parameter is looked up as a key of state
            // "users".
            JsonObject user = r.user() != null ? r.user() : s.users().getAsJsonObject(String.valueOf(r.str("userid")));
            // Editing is allowed because intro returns a copy; teachers are served by
            // course/{id}/teachers instead.
            o.remove("teachers");
            o.remove("teacherWechat");
            int id = c.get("courseId").getAsInt();
            o.addProperty("id", id);
            // courseid holds the id only for an enrolled user, else null.
            o.addProperty("courseid", EnrollApiRoutes.isEnrolled(s, user, id) ? String.valueOf(id) : null);
            // Catalog values replace any same-named fields of the intro data.
            for (String k : new String[]{"name", "picbk", "discountPrice", "showNum"}) o.add(k, c.get(k));
            o.addProperty("type", c.get("typeId").getAsString());
            o.addProperty("serverCurrentTime", System.currentTimeMillis());
            o.addProperty("signUpEndTime", HomeApiRoutes.signUpEndTime(c));
            o.add("signUpDuration", c.get("signUpDuration"));
            return o;
        });
        s.post("course/outline/{id}", r -> {
            need(s, r.str("id"));
            JsonArray out = new JsonArray();
            int num = 1;
            // A recorded lesson has no time: the outline shows its row without date and time.
            for (JsonElement e : MineApiRoutes.course(s, r.str("id")).getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                boolean live = MineApiRoutes.live(l);
                // Rows count from 1 in lesson order; classisfree is 0 for a lesson marked free,
                // and 1 otherwise or when the flag is absent.
                out.add(obj("classStartTime", live ? time(MineApiRoutes.start(l)) : "", "classEndTime", live ? time(MineApiRoutes.end(l)) : "",
                        "className", l.get("name"), "name", l.get("teacher"), "num", num++, "tearcherId", null,
                        "classisfree", l.has("free") && l.get("free").getAsBoolean() ? 0 : 1));
            }
            return out;
        });
        s.post("course/{id}/teachers", r -> {
            JsonArray out = new JsonArray();
            // Teachers are wrapped unchanged: ["A","B"] gives
            // [{"introduce":"A"},{"introduce":"B"}].
            for (JsonElement e : need(s, r.str("id")).getAsJsonArray("teachers")) out.add(obj("introduce", e));
            return out;
        });
        s.get("vip/course/detail/get", r -> {
            // A missing code fails with E000002, an unknown one with E000404.
            JsonElement v = s.data("CourseIntroApi").getAsJsonObject("vip").get(r.need("code"));
            if (v == null) throw new BackendServer.Fail("E000404", "课程不存在");
            JsonObject o = v.deepCopy().getAsJsonObject(), user = r.user();
            // An absent or unknown token gives no user here rather than a failure, so the status
            // is 0; only vipStatus 1 gives 1.
            boolean vip = user != null && user.getAsJsonObject("vip").get("vipStatus").getAsInt() == 1;
            o.addProperty("vipCourseRightStatus", vip ? 1 : 0);
            return o;
        });
    }

    /** A copy of the intro data of a course in the catalog, or null. */
    public static JsonObject intro(BackendServer s, String courseId) {
        JsonElement e = s.data("CourseIntroApi").getAsJsonObject("courses").get(courseId);
        // The digit check comes before parseInt, so a null or non-numeric id gives null, not an
        // exception.
        JsonObject c = courseId == null || !courseId.matches("\\d+") ? null : HomeApiRoutes.course(s, Integer.parseInt(courseId));
        return e == null || c == null ? null : e.getAsJsonObject().deepCopy();
    }

    private static JsonObject need(BackendServer s, String courseId) {
        JsonObject o = intro(s, courseId);
        if (o == null) throw new BackendServer.Fail("E000404", "课程不存在");
        return o;
    }

    /**
     * Uses the JVM's default zone: with UTC, 0 gives 1970-01-01 00:00:00.
     */
    private static String time(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(TIME);
    }
}
