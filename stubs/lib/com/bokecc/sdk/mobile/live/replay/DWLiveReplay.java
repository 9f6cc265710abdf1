// Stands in for the CC (bokecc) live-video SDK's replay: a recorded room resolves to a video the app's backend serves,
// and its chat is the chat of the room's timeline on the backend, each message at its time in the recording.
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.net.Uri;

import com.bokecc.sdk.mobile.live.DWLive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DWLiveReplay {
    private static String serverUrl = "";

    private DWLiveReplay() {
    }

    /** serverUrl: base address ending in "/". */
    public static void init(Context context, String serverUrl) {
        DWLiveReplay.serverUrl = serverUrl;
    }

    public static String getRecordUrl(String roomId, String recordId, String userId, String viewerToken) {
        Uri.Builder b = Uri.parse(serverUrl + "video/replay").buildUpon()
                .appendPath(roomId).appendPath(recordId + ".mp4")
                .appendQueryParameter("userid", userId);
        if (viewerToken != null) {
            b.appendQueryParameter("viewertoken", viewerToken);
        }
        return b.build().toString();
    }

    /** One chat message of a recording: its time in the recording (ms), who wrote it and what. */
    public static final class ChatMsg {
        public final long time;
        public final String userId;
        public final String userName;
        public final String content;

        ChatMsg(long time, String userId, String userName, String content) {
            this.time = time;
            this.userId = userId;
            this.userName = userName;
            this.content = content;
        }
    }

    /** The recorded room's chat in time order. It asks the backend: call it off the main thread. */
    public static List<ChatMsg> getChatMessages(String roomId) throws IOException, JSONException {
        JSONArray events = DWLive.request(serverUrl + "live/events?roomId=" + Uri.encode(roomId)
                + "&until=" + Long.MAX_VALUE, null).getJSONArray("data");
        List<ChatMsg> chat = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if ("chat".equals(e.getString("kind"))) {
                chat.add(new ChatMsg(Math.round(e.getDouble("at") * 1000), e.getString("userId"),
                        e.getString("userName"), e.getString("msg")));
            }
        }
        return chat;
    }
}
