// Backend stand-in routes of the live room: LiveApiService (room info, room resources, preset comments,
// question list, the room's recommended products, answers) and the live-video SDK stand-in's room (the
// teacher's events, the viewers' chat). Data under the "LiveApi" key.
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/*
 * LiveApi data: "name" (the room's name), "presetComments" [text], "questions" [{id, title, options:
 * [{text}]}], "products" [{linkUrl, name, code, pic, price, priceDiscount}]. Room info needs the course
 * among the user's enrolments (as the replay does). Answers: state "liveAnswers" [{userId, pushCode,
 * questionId, answer}].
 * "timeline": the teacher's events that every live room plays, in time order: {at (the second after
 * the viewer entered), kind, the arguments of the SDK listener's callback}. The SDK stand-in asks for
 * those due since its last asking; a replay's chat is the timeline's chat. Viewers' chat: state
 * "liveChat" {roomId: [{userId, userName, msg}]}.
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
        s.get("live/events", r -> {
            r.need("roomId");
            String from = r.str("since");
            double since = from == null ? -1 : Double.parseDouble(from), until = Double.parseDouble(r.need("until"));
            JsonArray due = new JsonArray();
            for (JsonElement e : s.data("LiveApi").getAsJsonArray("timeline")) {
                double at = e.getAsJsonObject().get("at").getAsDouble() * 1000;
                if (at > since && at <= until) due.add(e.deepCopy());
            }
            return due;
        });
        s.post("live/chat", r -> {
            String roomId = r.need("roomId");
            JsonObject chat = BackendServer.obj("userId", r.need("userId"), "userName", r.need("userName"), "msg", r.need("msg"));
            JsonObject rooms = s.state("liveChat");
            if (!rooms.has(roomId)) rooms.add(roomId, new JsonArray());
            rooms.getAsJsonArray(roomId).add(chat);
            System.out.println("[backend] live room " + roomId + " keeps chat of " + chat.get("userName").getAsString() + ": " + chat.get("msg").getAsString());
            return "";
        });
    }
}
