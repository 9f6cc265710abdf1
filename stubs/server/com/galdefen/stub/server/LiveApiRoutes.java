// Backend stand-in routes of the live room: LiveApiService (room info, room resources, preset comments,
// question list, the room's recommended products, answers). Data under the "LiveApi" key.
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/*
 * LiveApi data: "name" (the room's name), "presetComments" [text], "questions" [{id, title, options:
 * [{text}]}], "products" [{linkUrl, name, code, pic, price, priceDiscount}]. Room info needs the course
 * among the user's enrolments (as the replay does). Answers: state "liveAnswers" [{userId, pushCode,
 * questionId, answer}].
 */
public final class LiveApiRoutes {
    public static void register(BackendServer s) {
        s.get("live/room-info", r -> {
            JsonObject user = CourseApiRoutes.user(s, r);
            String courseId = r.need("courseId"), liveId = r.need("liveId");
            CourseApiRoutes.checkPermission(s, user, courseId);
            long now = System.currentTimeMillis();
            return BackendServer.obj("classname", "直播课", "name", s.data("LiveApi").get("name").getAsString(),
                    "roomid", "live-" + liveId, "userid", user.get("id").getAsString(),
                    "viewertoken", user.get("id").getAsString(), "picbk", "", "start", now - 600_000L,
                    "now", now, "end", now + 3_000_000L);
        });
        s.get("live/room-resource", r -> {
            r.need("roomId");
            return BackendServer.obj("chatUrl", s.baseUrl() + "live/preset-comments",
                    "questionUrl", s.baseUrl() + "live/questions");
        });
        s.get("live/preset-comments", r -> BackendServer.obj("content", s.data("LiveApi").get("presetComments")));
        s.get("live/questions", r -> BackendServer.obj("content", s.data("LiveApi").get("questions")));
        s.get("live/products", r -> {
            r.need("liveId");
            return BackendServer.obj("content", s.data("LiveApi").get("products"));
        });
        s.post("live/answer", r -> {
            JsonObject user = r.requireUser();
            JsonObject answer = BackendServer.obj("userId", user.get("id").getAsString(), "pushCode", r.need("pushCode"),
                    "questionId", r.need("questionId"), "answer", r.need("answer"));
            synchronized (s) {
                JsonObject state = s.state("liveAnswers");
                if (!state.has("list")) state.add("list", new JsonArray());
                state.getAsJsonArray("list").add(answer);
            }
            return "";
        });
    }
}
