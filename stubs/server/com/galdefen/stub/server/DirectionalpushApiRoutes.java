// Backend stand-in for the app's servers: DirectionalpushApiService (directional push on/off per user).
package com.galdefen.stub.server;

import com.google.gson.JsonObject;

import static com.galdefen.stub.server.BackendServer.obj;

/** State "DirectionalpushApi": {"<userId>" or "guest": 0|1}. */
public final class DirectionalpushApiRoutes {
    public static void register(BackendServer s) {
        s.get("push/change/status", r -> {
            String state = r.need("state");
            if (!state.matches("[01]")) throw new BackendServer.Fail("E000002", "参数错误");
            s.state("DirectionalpushApi").addProperty(key(r), Integer.parseInt(state));
            return null;
        });
        s.get("push/get/status", r -> {
            JsonObject st = s.state("DirectionalpushApi");
            String k = key(r);
            return obj("state", st.has(k) ? st.get(k) : s.data("DirectionalpushApi").get("default"));
        });
    }

    private static String key(BackendServer.Req r) {
        JsonObject u = r.user();
        return u == null ? "guest" : u.get("id").getAsString();
    }
}
