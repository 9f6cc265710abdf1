// Backend stand-in for the app's servers: MyCourseTabApiService ("my courses": tabs, enrolled courses, recommend).
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.galdefen.stub.server.BackendServer.obj;

public final class MyCourseTabApiRoutes {
    public static void register(BackendServer s) {
        JsonObject d = s.data("MyCourseTabApi");
        s.get("mycourse/tab/list", r -> {
            JsonObject user = r.requireUser();
            JsonArray tabs = new JsonArray();
            for (JsonElement t : d.getAsJsonArray("tabs")) {
                JsonObject o = t.getAsJsonObject().deepCopy();
                boolean remind = false;
                for (JsonObject e : enrolled(s, user, o.get("id").getAsInt())) remind |= !e.get("seen").getAsBoolean();
                o.addProperty("isRemind", remind ? 1 : 0);
                tabs.add(o);
            }
            return obj("content", tabs);
        });
        s.get("mycourse/tab/page", r -> {
            JsonObject user = r.requireUser();
            int type = r.num("type", 0), offset = r.num("offset", 0), size = r.num("size", 10);
            java.util.List<JsonObject> mine = enrolled(s, user, type);
            JsonArray content = new JsonArray();
            for (int i = mine.size() - 1 - offset, n = 0; i >= 0 && n < size; i--, n++) {   // newest first
                mine.get(i).addProperty("seen", true);
                JsonObject c = HomeApiRoutes.course(s, mine.get(i).get("courseId").getAsInt());
                content.add(obj("courseId", c.get("courseId"), "courseTypeId", c.get("typeId").getAsInt(), "intro", c.get("intro"),
                        "name", c.get("name"), "picbk", c.get("picbk"), "dateRange", HomeApiRoutes.dateRange(s, c), "isLiving", c.get("isLiving")));
            }
            return obj("total", mine.size(), "offset", offset + content.size(), "content", content);
        });
        s.get("recommend/mycourse/list", r -> {
            JsonObject user = r.user();
            JsonArray out = new JsonArray();
            for (JsonElement id : d.getAsJsonArray("recommend"))
                if (!EnrollApiRoutes.isEnrolled(s, user, id.getAsInt()))
                    out.add(HomeApiRoutes.listItem(s, HomeApiRoutes.course(s, id.getAsInt()), user));
            return obj("content", out, "total", out.size());
        });
    }

    /** The user's enrolment records whose course sits in this "my courses" tab (its "myTab"), oldest first. */
    static java.util.List<JsonObject> enrolled(BackendServer s, JsonObject user, int tab) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : EnrollApiRoutes.enrolments(s, user)) {
            JsonObject c = HomeApiRoutes.course(s, e.getAsJsonObject().get("courseId").getAsInt());
            if (c != null && c.get("myTab").getAsInt() == tab) out.add(e.getAsJsonObject());
        }
        return out;
    }
}
