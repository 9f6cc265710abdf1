// Backend stand-in routes of "my courses": MyCourseTabApiService (tabs, pages, recommendations) and
// MineApiService (one enrolled course with its lessons). Data under the "MineApi" key.
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * MineApi data: "tabs" [{id, name}]; "courses" {courseId: {tab, courseTypeId, name, intro, picbk,
 * dateRange, teacher, className, lessons: [{id, name, teacher, kind: "live"|"vod", startMin,
 * durationMin, replay}]}} where a live lesson starts startMin minutes from now (negative: started)
 * and "replay" says whether its replay is ready once it ended; "recommend" [CourseRecommend with
 * signUpEndMin/signUpDurationMin instead of times].
 * Enrolments and progress are read from the state the enrol and player routes write (see below).
 */
public final class MineApiRoutes {
    static final int LIVE = 1, NOT_STARTED = 2, REPLAY = 3, REPLAY_MAKING = 4, REPLAY_STUDYING = 5, VOD = 6;

    public static void register(BackendServer s) {
        s.get("mycourse/tab/list", r -> {
            JsonObject user = r.requireUser();
            JsonArray content = new JsonArray();
            for (JsonElement t : s.data("MineApi").getAsJsonArray("tabs")) {
                JsonObject tab = t.getAsJsonObject().deepCopy();
                int remind = 0;
                for (JsonObject c : enrolledCourses(s, user, tab.get("id").getAsInt())) if (isLiving(c)) remind = 1;
                tab.addProperty("isRemind", remind);
                content.add(tab);
            }
            return BackendServer.obj("content", content);
        });
        s.get("mycourse/tab/page", r -> {
            JsonObject user = r.requireUser();
            JsonArray all = new JsonArray();
            for (JsonObject c : enrolledCourses(s, user, r.num("type", 0))) {
                all.add(BackendServer.obj("courseId", c.get("id").getAsInt(), "courseTypeId", c.get("courseTypeId").getAsInt(),
                        "intro", c.get("intro").getAsString(), "name", c.get("name").getAsString(),
                        "picbk", c.get("picbk").getAsString(), "dateRange", c.get("dateRange").getAsString(),
                        "isLiving", isLiving(c)));
            }
            int offset = r.num("offset", 0);
            JsonArray page = BackendServer.page(all, offset, r.num("size", 10));
            return BackendServer.obj("total", all.size(), "offset", offset + page.size(), "content", page);
        });
        s.get("recommend/mycourse/list", r -> {
            JsonObject user = r.requireUser();
            long now = System.currentTimeMillis();
            JsonArray content = new JsonArray();
            for (JsonElement e : s.data("MineApi").getAsJsonArray("recommend")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("serverCurrentTime", now);
                c.addProperty("signUpEndTime", now + c.remove("signUpEndMin").getAsLong() * 60_000);
                c.addProperty("signUpDuration", c.remove("signUpDurationMin").getAsLong() * 60_000);
                c.addProperty("userStatus", enrolledIds(s, user).contains(c.get("courseId").getAsString()) ? 1 : 0);
                content.add(c);
            }
            return BackendServer.obj("content", content, "total", content.size());
        });
        s.get("mycourse/detail", r -> {
            JsonObject user = r.requireUser();
            String courseId = r.need("courseId");
            if (!enrolledIds(s, user).contains(courseId)) throw new BackendServer.Fail("E000403", "您还没有报名该课程");
            return detail(s, user, courseId);
        });
    }

    /** The header and the lessons of one enrolled course, with lesson states as of now. */
    static JsonObject detail(BackendServer s, JsonObject user, String courseId) {
        JsonObject c = course(s, courseId);
        JsonArray lessons = new JsonArray();
        JsonObject current = null;
        int currentState = 0;
        int n = 0;
        for (JsonElement e : c.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            long position = progress(s, user, courseId, l.get("id").getAsString());
            int state = lessonState(l, position);
            JsonObject row = BackendServer.obj("state", state, "name", l.get("name").getAsString(),
                    "statename", stateName(state, position), "number", String.format(Locale.ROOT, "%02d", ++n),
                    "teachername", l.get("teacher").getAsString(), "subtitle", subtitle(l, state),
                    "viewnode", (int) position, "id", l.get("id").getAsInt());
            row.add("liveid", "live".equals(l.get("kind").getAsString()) ? l.get("id") : null);
            lessons.add(row);
            // The header's lesson: a live one first, else the first one the user can watch.
            if (state == LIVE && currentState != LIVE || current == null && (state == VOD || state == REPLAY || state == REPLAY_STUDYING)) {
                current = row;
                currentState = state;
            }
        }
        int showState = current == null ? 1 : currentState == LIVE ? 2 : currentState == VOD ? 4 : 3;
        JsonObject d = BackendServer.obj("showstate", showState, "viewnode", current == null ? 0 : current.get("viewnode").getAsInt(),
                "showname", current == null ? c.get("name").getAsString() : current.get("name").getAsString(),
                "pic", c.get("picbk").getAsString(), "lessontitle", "课程表", "lessonsubtitle", "共" + lessons.size() + "节课",
                "name", c.get("name").getAsString(), "hname", c.get("teacher").getAsString(),
                "bname", c.get("className").getAsString(), "timeinfo", c.get("dateRange").getAsString(), "data", lessons);
        d.add("liveid", current == null ? null : current.get("id"));
        d.add("jumpPath", c.get("jumpPath"));
        return d;
    }

    static int lessonState(JsonObject l, long position) {
        if ("vod".equals(l.get("kind").getAsString())) return VOD;
        long now = System.currentTimeMillis(), start = start(l), end = start + l.get("durationMin").getAsLong() * 60_000;
        if (now < start) return NOT_STARTED;
        if (now < end) return LIVE;
        if (!l.get("replay").getAsBoolean()) return REPLAY_MAKING;
        return position > 0 ? REPLAY_STUDYING : REPLAY;
    }

    static String stateName(int state, long position) {
        switch (state) {
            case LIVE: return "直播中";
            case NOT_STARTED: return "未开始";
            case REPLAY_MAKING: return "回放生成中";
            case REPLAY_STUDYING: return "已看至" + clock(position);
            case VOD: return position > 0 ? "已看至" + clock(position) : "看视频";
            default: return "看回放";
        }
    }

    static String subtitle(JsonObject l, int state) {
        if (state == VOD) return "录播 " + l.get("durationMin").getAsInt() + "分钟";
        String time = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(start(l)));
        return state == LIVE ? "正在直播" : time + (state == NOT_STARTED ? " 开课" : " 已结束");
    }

    static String clock(long ms) {
        long sec = ms / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", sec / 60, sec % 60);
    }

    static long start(JsonObject l) {
        // Whole minutes, so that every call within a minute sees the same start.
        return (System.currentTimeMillis() / 60_000 + l.get("startMin").getAsLong()) * 60_000;
    }

    static boolean isLiving(JsonObject c) {
        for (JsonElement e : c.getAsJsonArray("lessons")) if (lessonState(e.getAsJsonObject(), 0) == LIVE) return true;
        return false;
    }

    static JsonObject course(BackendServer s, String courseId) {
        JsonObject c = s.data("MineApi").getAsJsonObject("courses").getAsJsonObject(courseId);
        if (c == null) throw new BackendServer.Fail("E000404", "课程不存在");
        c = c.deepCopy();
        c.addProperty("id", Integer.parseInt(courseId));
        return c;
    }

    /** The user's enrolled courses of one tab, latest enrolment first. */
    static List<JsonObject> enrolledCourses(BackendServer s, JsonObject user, int tab) {
        List<JsonObject> out = new ArrayList<>();
        List<String> ids = enrolledIds(s, user);
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (!s.data("MineApi").getAsJsonObject("courses").has(ids.get(i))) continue;
            JsonObject c = course(s, ids.get(i));
            if (c.get("tab").getAsInt() == tab) out.add(c);
        }
        return out;
    }

    // ---- state written by other routes ----

    /** Course ids this user enrolled, in enrolment order. */
    static List<String> enrolledIds(BackendServer s, JsonObject user) {
        List<String> ids = new ArrayList<>();
        JsonElement list = s.state("enrollments").get(user.get("id").getAsString());
        if (list != null) for (JsonElement e : list.getAsJsonArray()) ids.add(e.getAsString());
        return ids;
    }

    /** The position (ms) the players last reported for this lesson, 0 if none. */
    static long progress(BackendServer s, JsonObject user, String courseId, String lessonId) {
        JsonElement p = s.state("lessonProgress").get(user.get("id").getAsString() + "/" + courseId + "/" + lessonId);
        return p == null ? 0 : p.getAsLong();
    }
}
