// Stands in for the CC (bokecc) live-video SDK's live room: joins the backend's room, asks it every second (on one
// background thread) for the teacher's events due since the last asking and delivers them to the viewer's listener
// on the main thread; sends chat to the room (the room keeps it; the sender's own message comes back); no video.
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class DWLive {
    private static final DWLive INSTANCE = new DWLive();
    private static final long POLL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String serverUrl = "";
    private DWLiveListener listener;
    private HandlerThread room;
    private Handler roomHandler;
    private String roomId;
    private String userId;
    private String viewerName;

    private DWLive() {
    }

    public static DWLive getInstance() {
        return INSTANCE;
    }

    /** serverUrl: the backend's base address, ending in "/". */
    public static void init(Context context, String serverUrl) {
        INSTANCE.serverUrl = serverUrl;
    }

    public void setDWLiveListener(DWLiveListener listener) {
        this.listener = listener;
    }

    /** Joins the room as the viewer; from now on the room's events reach the listener. */
    public void startLogin(String roomId, String userId, String viewerName, String viewerToken) {
        leaveRoom();
        this.roomId = roomId;
        this.userId = userId;
        this.viewerName = viewerName;
        room = new HandlerThread("DWLive " + roomId);
        room.start();
        Handler poller = new Handler(room.getLooper());
        roomHandler = poller;
        String events = serverUrl + "live/events?roomId=" + Uri.encode(roomId);
        long joined = SystemClock.elapsedRealtime();
        poller.post(new Runnable() {
            private long since = -1;

            @Override
            public void run() {
                long until = SystemClock.elapsedRealtime() - joined;
                try {
                    JSONArray due = request(events + "&since=" + since + "&until=" + until, null).getJSONArray("data");
                    for (int i = 0; i < due.length(); i++) {
                        JSONObject event = due.getJSONObject(i);
                        deliver(poller, l -> dispatch(l, event));
                    }
                    since = until;
                } catch (IOException | JSONException e) {
                    // asked again at the next turn
                }
                poller.postDelayed(this, POLL_MS);
            }
        });
    }

    /** The joined room's id, or null. */
    public String getRoomId() {
        return roomId;
    }

    public void sendPublicChatMsg(String msg) {
        Handler poller = roomHandler;
        if (poller == null) return;
        String form = "roomId=" + Uri.encode(roomId) + "&userId=" + Uri.encode(userId)
                + "&userName=" + Uri.encode(viewerName) + "&msg=" + Uri.encode(msg);
        String id = userId, name = viewerName;
        poller.post(() -> {
            try {
                request(serverUrl + "live/chat", form);
                deliver(poller, l -> l.onPublicChatMessage(id, name, msg));
            } catch (IOException | JSONException e) {
                // not sent
            }
        });
    }

    public void stop() {
        leaveRoom();
        listener = null;
    }

    private void leaveRoom() {
        if (room != null) room.quit();
        room = null;
        roomHandler = null;
        roomId = null;
        handler.removeCallbacksAndMessages(null);
    }

    private interface Event {
        void to(DWLiveListener listener) throws JSONException;
    }

    /** Hands the event to the listener on the main thread, unless the room it came from was left. */
    private void deliver(Handler from, Event event) {
        handler.post(() -> {
            if (listener == null || roomHandler != from) return;
            try {
                event.to(listener);
            } catch (JSONException e) {
                // an event the room sent malformed is dropped
            }
        });
    }

    /** Calls the listener's callback for one of the room's events: {kind, ...the callback's arguments}. */
    private static void dispatch(DWLiveListener l, JSONObject e) throws JSONException {
        switch (e.getString("kind")) {
            case "chat": l.onPublicChatMessage(e.getString("userId"), e.getString("userName"), e.getString("msg")); break;
            case "custom": l.onCustomMessage(e.getString("msg")); break;
            case "question": l.onPushQuestion(e.getString("pushCode"), e.getString("questionId")); break;
            case "rollCall": l.onRollCall(e.getInt("duration")); break;
            case "voteStart": l.onStartVote(e.getInt("voteCount"), e.getInt("type")); break;
            case "voteResult": l.onVoteResult(e.getJSONObject("result")); break;
            case "lotteryStart": l.onStartLottery(e.getString("lotteryId")); break;
            case "lotteryResult": l.onLotteryResult(e.getBoolean("isWin"), e.optString("lotteryCode", null),
                    e.getString("lotteryId"), e.optString("winnerName", null)); break;
            case "questionnaire": l.onQuestionnairePublish(new QuestionnaireInfo(e.getString("id"), e.getString("title"))); break;
            case "questionnaireStop": l.onQuestionnaireStop(e.getString("questionnaireId")); break;
            default: break;
        }
    }

    /** A call to the backend (a form POST when form is given); its answer, which must be a success. */
    public static JSONObject request(String url, String form) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (!answer.optBoolean("success")) throw new IOException(answer.optString("msg"));
                return answer;
            }
        } finally {
            c.disconnect();
        }
    }
}
