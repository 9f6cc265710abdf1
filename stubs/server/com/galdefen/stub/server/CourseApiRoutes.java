// Backend stand-in routes of the lesson players: CourseApiService (replay and recorded-lesson addresses,
// play permission, sales WeChat, lesson progress) and the replay videos. Data under the "CourseApi" key.
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/*
 * CourseApi data: "salesWechat" (the teacher's WeChat id shown without permission), "vodVideoUrl" (the
 * recorded lessons' video, served below). Permission: the course is among the user's enrolments
 * (EnrollApiRoutes); otherwise code A00030.
 * Progress: state "lessonProgress" {"userId/courseId/lessonId": position ms}, read by "my courses".
 */
public final class CourseApiRoutes {
    static final String NO_PERMISSION = "A00030";

    public static void register(BackendServer s) {
        s.post("course/playback/detail", r -> {
            JsonObject user = user(s, r);
            String courseId = r.need("courseId"), lessonId = r.need("lessonId");
            checkPermission(s, user, courseId);
            JsonArray list = new JsonArray();
            list.add(BackendServer.obj("id", "rec-" + lessonId, "liveId", lessonId, "roomid", "room-" + lessonId,
                    "userid", "cc-" + courseId, "viewertoken", user.get("id").getAsString()));
            return list;
        });
        s.post("course/vod/detail", r -> {
            JsonObject user = user(s, r);
            checkPermission(s, user, r.need("courseId"));
            r.need("lessonId");
            return BackendServer.obj("videourl", s.data("CourseApi").get("vodVideoUrl").getAsString());
        });
        s.post("course/sales/wechat", r -> {
            r.need("courseId");
            return BackendServer.obj("wechat", s.data("CourseApi").get("salesWechat").getAsString());
        });
        s.post("course/lesson/progress", r -> {
            JsonObject user = user(s, r);
            String key = user.get("id").getAsString() + "/" + r.need("courseId") + "/" + r.need("lessonId");
            long progress = Long.parseLong(r.need("progress"));
            synchronized (s) {
                s.state("lessonProgress").addProperty(key, progress);
            }
            return "";
        });
        // The live-video SDK stand-in's replay address and the recorded lessons' video: one placeholder clip
        // (files/sample.mp4, a minute of one colour and silence) for every room and lesson.
        s.get("video/replay/{roomid}/{name}", r -> s.file("sample.mp4"));
        s.get("video/vod/{name}", r -> s.file("sample.mp4"));
    }

    /** The user of the session token, as the other routes require it. */
    static JsonObject user(BackendServer s, BackendServer.Req r) {
        return r.requireUser();
    }

    static void checkPermission(BackendServer s, JsonObject user, String courseId) {
        if (!EnrollApiRoutes.isEnrolled(s, user, Integer.parseInt(courseId))) throw new BackendServer.Fail(NO_PERMISSION, "暂无观看权限");
    }
}
