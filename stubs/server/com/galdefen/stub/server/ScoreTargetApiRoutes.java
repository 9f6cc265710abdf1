// Backend stand-in: the score-target onboarding's endpoints (save answers, recommended courses).
package com.galdefen.stub.server;

import com.google.gson.JsonObject;

/**
 * Answers are kept per user id under state "target"; the recommended courses come from the data
 * file's "ScoreTargetApi.courses".
 */
public final class ScoreTargetApiRoutes {
    public static void register(BackendServer s) {
        s.post("target/userInfo", r -> {
            JsonObject user = r.requireUser();
            if (!r.json.isJsonObject()) throw new BackendServer.Fail("参数错误");
            synchronized (s) {
                s.state("target").add(user.get("id").getAsString(), r.json.getAsJsonObject());
            }
            return null;
        });
        s.get("target/recommend/course", r ->
                BackendServer.obj("content", s.data("ScoreTargetApi").getAsJsonArray("courses")));
    }
}
