// Backend stand-in for the app's servers: EnrollApiService (enrolment, teacher WeChat, lesson calendar).
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.galdefen.stub.server.BackendServer.obj;

/** State "EnrollApi": {"<userId>": [{"courseId", "time", "seen"}], "crm": [{"userId", "courseId"}]}. */
public final class EnrollApiRoutes {
    public static void register(BackendServer s) {
        JsonObject d = s.data("EnrollApi");
        s.post("apply/course", r -> {
            JsonObject user = r.requireUser();
            JsonObject c = HomeApiRoutes.course(s, r.num("courseId", -1));
            if (c == null) throw new BackendServer.Fail("E000404", "课程不存在");
            if (HomeApiRoutes.closed(c)) throw new BackendServer.Fail("E000003", "报名已截止");
            if (!HomeApiRoutes.free(c)) throw new BackendServer.Fail("E000004", "该课程需购买后学习");
            enrol(s, user, c.get("courseId").getAsInt());
            return obj("jumpPath", d.get("jumpPath"));
        });
        s.post("promte/add/usr/crm", r -> {
            JsonObject user = r.requireUser();
            JsonArray crm = s.state("EnrollApi").has("crm") ? s.state("EnrollApi").getAsJsonArray("crm") : new JsonArray();
            crm.add(obj("userId", user.get("id"), "courseId", r.need("courseId")));
            s.state("EnrollApi").add("crm", crm);
            return wechat(s, r.str("courseId"));
        });
        s.get("promte/get/sales/wx", r -> wechat(s, r.need("courseId")));
        s.get("course/system/calendar/list", r -> {
            String courseId = r.need("courseId");
            JsonObject c = courseId.matches("\\d+") ? HomeApiRoutes.course(s, Integer.parseInt(courseId)) : null;
            JsonArray out = new JsonArray();
            if (c != null) for (JsonElement e : MineApiRoutes.course(s, courseId).getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                if (MineApiRoutes.live(l)) out.add(obj("title", c.get("name").getAsString() + "：" + l.get("name").getAsString(),
                        "start", MineApiRoutes.start(l), "end", MineApiRoutes.end(l),
                        "jumpPath", d.get("jumpPath"), "notes", "主讲：" + l.get("teacher").getAsString(),
                        "relative", d.get("relativeMinutes").getAsLong() * 60_000));
            }
            return obj("total", out.size(), "content", out);
        });
    }

    private static JsonObject wechat(BackendServer s, String courseId) {
        JsonObject intro = CourseIntroApiRoutes.intro(s, courseId);
        JsonObject d = s.data("EnrollApi");
        return obj("codeQr", d.get("codeQr"), "wechat", intro != null ? intro.get("teacherWechat") : d.get("defaultWechat"));
    }

    /** The user's enrolments, newest last (created empty). */
    public static JsonArray enrolments(BackendServer s, JsonObject user) {
        String id = user.get("id").getAsString();
        if (!s.state("EnrollApi").has(id)) s.state("EnrollApi").add(id, new JsonArray());
        return s.state("EnrollApi").getAsJsonArray(id);
    }

    public static boolean isEnrolled(BackendServer s, JsonObject user, int courseId) {
        if (user == null) return false;
        for (JsonElement e : enrolments(s, user)) if (e.getAsJsonObject().get("courseId").getAsInt() == courseId) return true;
        return false;
    }

    /** Records an enrolment (once per course); it shows in "my courses" with a remind dot until seen. */
    public static void enrol(BackendServer s, JsonObject user, int courseId) {
        if (!isEnrolled(s, user, courseId))
            enrolments(s, user).add(obj("courseId", courseId, "time", System.currentTimeMillis(), "seen", false));
    }
}
