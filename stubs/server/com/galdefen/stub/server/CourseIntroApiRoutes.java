// Backend stand-in for the app's servers: CourseIntroApiService (course intro, outline, teachers, VIP course).
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static com.galdefen.stub.server.BackendServer.obj;

public final class CourseIntroApiRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(BackendServer s) {
        s.post("course/intro/alpha", r -> {
            JsonObject c = HomeApiRoutes.course(s, r.num("id", -1));
            if (c == null) throw new BackendServer.Fail("E000404", "课程不存在");
            JsonObject user = r.user() != null ? r.user() : s.users().getAsJsonObject(String.valueOf(r.str("userid")));
            JsonObject o = intro(s, r.str("id"));
            if (o == null) o = obj("coursetype", "1", "priceStr", c.get("discountPrice"), "goodsSynopsis", c.get("intro"),
                    "introducepics", new JsonArray(), "trylistentime", 0);
            o.remove("lessons");
            o.remove("teachers");
            o.remove("teacherWechat");
            o.remove("courseName");
            int id = c.get("courseId").getAsInt();
            o.addProperty("id", id);
            o.addProperty("courseid", EnrollApiRoutes.isEnrolled(s, user, id) ? String.valueOf(id) : null);
            for (String k : new String[]{"name", "picbk", "discountPrice", "showNum"}) o.add(k, c.get(k));
            o.addProperty("type", c.get("typeId").getAsString());
            o.addProperty("serverCurrentTime", System.currentTimeMillis());
            o.addProperty("signUpEndTime", HomeApiRoutes.signUpEndTime(c));
            o.add("signUpDuration", c.get("signUpDuration"));
            return o;
        });
        s.post("course/outline/{id}", r -> {
            JsonArray out = new JsonArray();
            int num = 1;
            for (JsonElement e : need(s, r.str("id")).getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                out.add(obj("classStartTime", time(l, "start"), "classEndTime", time(l, "end"), "className", l.get("className"),
                        "name", l.get("teacher"), "num", num++, "tearcherId", null, "classisfree", l.get("free")));
            }
            return out;
        });
        s.post("course/{id}/teachers", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : need(s, r.str("id")).getAsJsonArray("teachers")) out.add(obj("introduce", e));
            return out;
        });
        s.get("vip/course/detail/get", r -> {
            JsonElement v = s.data("CourseIntroApi").getAsJsonObject("vip").get(r.need("code"));
            if (v == null) throw new BackendServer.Fail("E000404", "课程不存在");
            JsonObject o = v.deepCopy().getAsJsonObject(), user = r.user();
            boolean vip = user != null && user.getAsJsonObject("vip").get("vipStatus").getAsInt() == 1;
            o.addProperty("vipCourseRightStatus", vip ? 1 : 0);
            return o;
        });
    }

    /** A copy of the course's intro data with "courseName" added, or null. */
    public static JsonObject intro(BackendServer s, String courseId) {
        JsonElement e = s.data("CourseIntroApi").getAsJsonObject("courses").get(courseId);
        JsonObject c = courseId == null || !courseId.matches("\\d+") ? null : HomeApiRoutes.course(s, Integer.parseInt(courseId));
        if (e == null || c == null) return null;
        JsonObject o = e.getAsJsonObject().deepCopy();
        o.add("courseName", c.get("name"));
        return o;
    }

    private static JsonObject need(BackendServer s, String courseId) {
        JsonObject o = intro(s, courseId);
        if (o == null) throw new BackendServer.Fail("E000404", "课程不存在");
        return o;
    }

    /** A lesson's start/end: "day" days from today at its "start"/"end" clock time. */
    public static long millis(JsonObject lesson, String which) {
        return LocalDate.now().plusDays(lesson.get("day").getAsInt()).atTime(LocalTime.parse(lesson.get(which).getAsString()))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String time(JsonObject lesson, String which) {
        return LocalDate.now().plusDays(lesson.get("day").getAsInt()).atTime(LocalTime.parse(lesson.get(which).getAsString())).format(TIME);
    }
}
