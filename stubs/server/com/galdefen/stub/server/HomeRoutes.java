// Backend stand-in routes of the home part: popup ads, device report, feedback, account cancellation.
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class HomeRoutes {
    public static void register(BackendServer s) {
        // AppApiService
        s.get("ad/popup", r -> s.data("AppApi").getAsJsonArray("ads").deepCopy());
        s.post("device/ocean/report", r -> {
            reports(s, "oceanEngine").add(r.json.deepCopy());
            return null;
        });

        // feedback MineViewModel
        s.post("feedback/upload", r -> {
            BackendServer.Part file = r.parts.get("file");
            if (file == null || file.url == null) throw new BackendServer.Fail("请选择图片");
            return file.url;
        });
        s.post("feedback/add", r -> {
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) throw new BackendServer.Fail("反馈意见不能为空");
            if (content.length() > 300) throw new BackendServer.Fail("反馈意见不能超过300字");
            JsonObject user = r.user();
            JsonArray pics = new JsonArray();
            for (String p : r.str("pics") == null ? new String[0] : r.str("pics").split(","))
                if (!p.isEmpty()) pics.add(p.startsWith(s.baseUrl()) ? p.substring(s.baseUrl().length()) : p);   // kept as paths
            reports(s, "feedback").add(BackendServer.obj("userId", user == null ? null : user.get("id").getAsString(),
                    "type", r.need("type"), "content", content, "contact", r.str("contact"), "pics", pics));
            return null;
        });

        // CancellationApiService: a code sent to the account's own mobile cancels the account
        s.post("logout/send/code", r -> {
            JsonObject user = r.requireUser();
            if (!r.need("mobile").equals(user.get("phone").getAsString())) throw new BackendServer.Fail("手机号与账号不符");
            s.sendCode(r.need("mobile"));
            return null;
        });
        s.post("logout/handle", r -> {
            JsonObject user = r.requireUser();
            if (!s.checkCode(user.get("phone").getAsString(), r.str("verificationCode")))
                throw new BackendServer.Fail("验证码错误");
            String id = user.get("id").getAsString();
            s.users().remove(id);
            s.endSessions(id);
            reports(s, "cancelled").add(user.get("phone").getAsString());
            return null;
        });
    }

    private static JsonArray reports(BackendServer s, String key) {
        JsonObject home = s.state("home");
        if (!home.has(key)) home.add(key, new JsonArray());
        return home.getAsJsonArray(key);
    }
}
