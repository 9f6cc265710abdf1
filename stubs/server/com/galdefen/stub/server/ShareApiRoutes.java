// Backend stand-in for the app's servers: ShareApiService (finished shares).
package com.galdefen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.galdefen.stub.server.BackendServer.obj;

/** State "ShareApi": {"records": [{"userId": n, "type": n}]}. */
public final class ShareApiRoutes {
    public static void register(BackendServer s) {
        s.post("share/record", r -> {
            JsonObject st = s.state("ShareApi");
            if (!st.has("records")) st.add("records", new JsonArray());
            st.getAsJsonArray("records").add(obj("userId", r.num("userId", 0), "type", r.num("type", 0)));
            return null;
        });
    }
}
