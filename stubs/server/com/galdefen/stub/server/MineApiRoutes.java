// Backend stand-in routes of an enrolled course's details: MineApiService (header and lessons with
// their live, replay and recorded states). Data under the "MineApi" key.
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * MineApi data: "courses" {courseId: {teacher, className, lessons: [{id, name, teacher, kind: "live"|"vod",
 * free, startMin, durationMin, replay}]}} for courses of HomeApi's catalog; a live lesson starts startMin minutes
 * from now (negative: already started) and "replay" says whether its replay is ready once it ended; "free"
 * marks a trial lesson. These are each course's only lessons: the intro's outline, the lesson calendar and the
 * catalog's date range (HomeApiRoutes.dateRange) read them too.
 * Enrolments: EnrollApiRoutes; positions: state "lessonProgress" {"userId/courseId/lessonId": ms}, written
 * by the players' progress route (CourseApiRoutes).
 */
public final class MineApiRoutes {
    static final int LIVE = 1, NOT_STARTED = 2, REPLAY = 3, REPLAY_MAKING = 4, REPLAY_STUDYING = 5, VOD = 6;

    public static void register(BackendServer s) {
        s.get("mycourse/detail", r -> {
            JsonObject user = r.requireUser();
            String courseId = r.need("courseId");
            JsonObject c = courseId.matches("\\d+") ? HomeApiRoutes.course(s, Integer.parseInt(courseId)) : null;
            JsonObject lessons = course(s, courseId);
            if (c == null || lessons == null) throw new BackendServer.Fail("E000404", "课程不存在");
            if (!EnrollApiRoutes.isEnrolled(s, user, c.get("courseId").getAsInt())) throw new BackendServer.Fail("E000403", "您还没有报名该课程");
            return detail(s, user, courseId, c, lessons);
        });
    }

    /** The header and the lessons of one enrolled course, with lesson states as of now. */
    static JsonObject detail(BackendServer s, JsonObject user, String courseId, JsonObject c, JsonObject m) {
        JsonArray lessons = new JsonArray();
        JsonObject current = null;
        int currentState = 0;
        int n = 0;
        for (JsonElement e : m.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            long position = progress(s, user, courseId, l.get("id").getAsString());
            int state = lessonState(l, position);
            JsonObject row = BackendServer.obj("state", state, "name", l.get("name").getAsString(),
                    "statename", stateName(state, position), "number", String.format(Locale.ROOT, "%02d", ++n),
                    "teachername", l.get("teacher").getAsString(), "subtitle", subtitle(l, state),
                    "viewnode", (int) position, "id", l.get("id").getAsInt());
            row.add("liveid", live(l) ? l.get("id") : null);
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
                "name", c.get("name").getAsString(), "hname", m.get("teacher").getAsString(),
                "bname", m.get("className").getAsString(), "timeinfo", HomeApiRoutes.dateRange(s, c), "data", lessons);
        d.add("liveid", current == null ? null : current.get("id"));
        d.add("jumpPath", m.get("jumpPath"));
        return d;
    }

    static int lessonState(JsonObject l, long position) {
        if (!live(l)) return VOD;
        long now = System.currentTimeMillis(), start = start(l), end = end(l);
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

    /** The course's entry of the "courses" data (teacher, className, lessons), or null. */
    static JsonObject course(BackendServer s, String courseId) {
        return s.data("MineApi").getAsJsonObject("courses").getAsJsonObject(courseId);
    }

    static boolean live(JsonObject l) {
        return "live".equals(l.get("kind").getAsString());
    }

    static long end(JsonObject l) {
        return start(l) + l.get("durationMin").getAsLong() * 60_000;
    }

    static long start(JsonObject l) {
        // Whole minutes, so that every call within a minute sees the same start.
        return (System.currentTimeMillis() / 60_000 + l.get("startMin").getAsLong()) * 60_000;
    }

    /** The position (ms) the players last reported for this lesson, 0 if none. */
    static long progress(BackendServer s, JsonObject user, String courseId, String lessonId) {
        JsonElement p = s.state("lessonProgress").get(user.get("id").getAsString() + "/" + courseId + "/" + lessonId);
        return p == null ? 0 : p.getAsLong();
    }
}
