// Backend stand-in for the app's servers: WritingApiService (writing home, forecasts, past-exam topics, tasks).
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.galdefen.stub.server.BackendServer.obj;

/** State "WritingApi": {"<userId>": [codes of topics whose model essay the user opened]}. */
public final class WritingApiRoutes {
    public static void register(BackendServer s) {
        JsonObject d = s.data("WritingApi");
        s.get("write/info/home", r -> d.get("home"));
        s.get("write/info/intro", r -> obj("content", d.get("rule")));
        s.get("recommend/course/info", r -> {
            JsonElement list = d.getAsJsonObject("recommend").get(r.need("cate"));
            return list == null ? null : obj("total", list.getAsJsonArray().size(), "content", list);
        });
        s.get("write/forecast/term/list", r -> {
            Map<String, JsonArray> years = new LinkedHashMap<>();
            for (JsonElement e : months(d)) {
                JsonObject m = e.getAsJsonObject();
                years.computeIfAbsent(m.get("year").getAsString(), y -> new JsonArray())
                        .add(obj("code", m.get("code"), "forecastName", m.get("forecastName"), "month", m.get("month")));
            }
            JsonArray content = new JsonArray();
            years.forEach((y, list) -> content.add(obj("year", y, "list", list)));
            return obj("content", content);
        });
        s.get("write/forecast/composition/list", r -> {
            JsonObject month = null;
            for (JsonElement e : months(d)) if (e.getAsJsonObject().get("code").getAsString().equals(r.need("code"))) month = e.getAsJsonObject();
            if (month == null) throw new BackendServer.Fail("E000404", "预测不存在");
            JsonArray content = new JsonArray(), scenes = new JsonArray();
            scenes.add(obj("sceneCode", "", "sceneName", "全部"));
            for (JsonElement e : month.getAsJsonArray("topics")) {
                JsonObject t = topic(d, e.getAsJsonObject().get("code").getAsString());
                if (t.get("compositionCode").getAsInt() != r.num("compositionCode", -1)) continue;
                t.add("starCode", e.getAsJsonObject().get("starCode"));
                content.add(t);
                JsonObject scene = obj("sceneCode", t.get("sceneCode"), "sceneName", t.get("sceneName"));
                if (!scenes.contains(scene)) scenes.add(scene);
            }
            return obj("scenes", scenes, "content", content);
        });
        s.get("write/authentic/scene/list", r -> {
            JsonElement list = d.getAsJsonObject("scenes").get(r.need("compositionCode"));
            if (list == null) throw new BackendServer.Fail("E000404", "题型不存在");
            JsonArray content = new JsonArray();
            content.add(obj("sceneCode", "", "sceneName", "全部"));
            content.addAll(list.getAsJsonArray());
            return obj("content", content);
        });
        s.get("write/authentic/composition/list", r -> {
            String scene = r.str("sceneCode");
            JsonArray read = read(s, r.user()), all = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("compositionCode").getAsInt() != r.num("compositionCode", -1)) continue;
                if (scene != null && !scene.isEmpty() && !scene.equals(t.get("sceneCode").getAsString())) continue;
                JsonObject o = full(d, t.deepCopy());
                o.addProperty("isRead", read.contains(t.get("code")) ? 1 : 0);
                all.add(o);
            }
            int offset = r.num("offset", 0);
            return obj("content", BackendServer.page(all, offset, r.num("size", 10)), "offset", offset, "total", all.size());
        });
        s.get("write/composition/detail", r -> {
            JsonObject t = topic(d, r.need("code"));
            JsonObject o = d.getAsJsonObject("details").getAsJsonObject(t.get("compositionCode").getAsString()).deepCopy();
            for (String k : new String[]{"code", "title", "sceneCode", "sceneName", "scenePic", "stemPic"}) o.add(k, t.get(k));
            o.addProperty("compositionCode", t.get("compositionCode").getAsString());
            JsonArray read = read(s, r.user());
            if (r.user() != null && !read.contains(t.get("code"))) read.add(t.get("code"));
            return o;
        });
    }

    private static JsonArray months(JsonObject d) { return d.getAsJsonObject("forecast").getAsJsonArray("months"); }

    private static JsonObject topic(JsonObject d, String code) {
        for (JsonElement e : d.getAsJsonArray("topics"))
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return full(d, e.getAsJsonObject().deepCopy());
        throw new BackendServer.Fail("E000404", "题目不存在");
    }

    /** Adds the scene's name and the default scene picture to a topic copy. */
    private static JsonObject full(JsonObject d, JsonObject t) {
        for (JsonElement e : d.getAsJsonObject("scenes").getAsJsonArray(t.get("compositionCode").getAsString()))
            if (e.getAsJsonObject().get("sceneCode").equals(t.get("sceneCode"))) t.add("sceneName", e.getAsJsonObject().get("sceneName"));
        if (!t.has("scenePic")) t.add("scenePic", d.get("scenePic"));
        return t;
    }

    private static JsonArray read(BackendServer s, JsonObject user) {
        if (user == null) return new JsonArray();
        String id = user.get("id").getAsString();
        if (!s.state("WritingApi").has(id)) s.state("WritingApi").add(id, new JsonArray());
        return s.state("WritingApi").getAsJsonArray(id);
    }
}
