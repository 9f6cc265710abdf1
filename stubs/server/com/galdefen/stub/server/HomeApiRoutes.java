// Backend stand-in for the app's servers: HomeApi (course tabs, course pages, recommend at a location).
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.galdefen.stub.server.BackendServer.obj;

public final class HomeApiRoutes {
    public static void register(BackendServer s) {
        JsonObject d = s.data("HomeApi");
        long started = System.currentTimeMillis();   // sign-up ends count from the backend's start, fixed for the run
        for (JsonElement e : d.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("signUpEndsIn")) c.addProperty("signUpEndTime", started + c.remove("signUpEndsIn").getAsLong());
        }
        s.get("course/tab/list", r -> d.get("types"));
        s.get("course/tab/page", r -> {
            JsonElement page = d.getAsJsonObject("pages").get(r.need("typeId"));
            if (page == null) throw new BackendServer.Fail("E000404", "课程分类不存在");
            JsonObject user = r.user();
            JsonArray types = new JsonArray();
            for (JsonElement e : page.getAsJsonArray()) {
                JsonObject cat = e.getAsJsonObject(), out = new JsonObject();
                JsonArray items = new JsonArray();
                if (cat.has("teachers")) {          // the micro-course banner: one item per teacher
                    for (JsonElement t : cat.getAsJsonArray("teachers")) {
                        JsonObject t2 = t.getAsJsonObject();
                        items.add(obj("courseId", t2.get("courseId"), "typeId", r.str("typeId"), "name", t2.get("name"), "intro", t2.get("intro"),
                                "picbk", t2.get("picbk"), "isLiving", false, "dateRange", "", "showNum", 0, "labelUrl", "",
                                "labels", new JsonArray(), "userStatus", 0, "timeShow", 0));
                    }
                } else {
                    for (JsonElement id : cat.getAsJsonArray("courses")) items.add(listItem(s, course(s, id.getAsInt()), user));
                }
                out.add("data", items);
                out.addProperty("more", false);
                out.addProperty("pageIndex", 1);
                out.addProperty("pageSize", items.size());
                out.addProperty("showMore", 0);
                out.addProperty("total", items.size());
                out.add("name", cat.get("name"));
                out.addProperty("typeId", Integer.parseInt(r.str("typeId")));
                types.add(out);
            }
            return obj("types", types);
        });
        s.get("recommend/oprate/info", r -> {
            JsonElement list = d.getAsJsonObject("recommend").get(r.need("location"));
            return obj("content", list == null ? JsonNull.INSTANCE : list, "total", list == null ? 0 : list.getAsJsonArray().size());
        });
    }

    /** The catalog entry of a course, or null. */
    public static JsonObject course(BackendServer s, int id) {
        for (JsonElement e : s.data("HomeApi").getAsJsonArray("courses"))
            if (e.getAsJsonObject().get("courseId").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** Sign-up end in epoch ms (the data's "signUpEndsIn" counts from the backend's start), or null. */
    public static Long signUpEndTime(JsonObject c) {
        return c.has("signUpEndTime") ? c.get("signUpEndTime").getAsLong() : null;
    }

    /**
     * The course's dates as the lists show them: the data's "dateRange" text where it has one (随时学 and the
     * like), else the days of its first and last live lesson (MineApiRoutes), as "M月d日-M月d日".
     */
    public static String dateRange(BackendServer s, JsonObject c) {
        if (c.has("dateRange")) return c.get("dateRange").getAsString();
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (JsonElement e : MineApiRoutes.course(s, c.get("courseId").getAsString()).getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (MineApiRoutes.live(l)) {
                first = Math.min(first, MineApiRoutes.start(l));
                last = Math.max(last, MineApiRoutes.start(l));
            }
        }
        SimpleDateFormat day = new SimpleDateFormat("M月d日", Locale.CHINA);
        return day.format(new Date(first)) + "-" + day.format(new Date(last));
    }

    public static boolean closed(JsonObject c) { return c.has("signUpEndTime") && c.get("signUpEndTime").getAsLong() < System.currentTimeMillis(); }

    public static boolean free(JsonObject c) { return c.get("discountPrice").getAsString().matches("0|0\\.0"); }

    /** A course as the lists show it (CourseListItemEntity, CourseRecommend), for this user (may be null). */
    public static JsonObject listItem(BackendServer s, JsonObject c, JsonObject user) {
        JsonObject o = c.deepCopy();
        o.remove("myTab");
        o.addProperty("dateRange", dateRange(s, c));
        o.addProperty("serverCurrentTime", System.currentTimeMillis());
        o.addProperty("signUpEndTime", signUpEndTime(c));
        if (!o.has("signUpDuration")) o.add("signUpDuration", JsonNull.INSTANCE);
        o.addProperty("userStatus", EnrollApiRoutes.isEnrolled(s, user, c.get("courseId").getAsInt()) ? 1 : 0);
        return o;
    }
}
