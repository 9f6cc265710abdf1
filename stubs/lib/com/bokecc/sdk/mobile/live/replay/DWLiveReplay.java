// Stands in for the CC (bokecc) live-video SDK's replay: a recorded room resolves to a video the app's backend serves.
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.net.Uri;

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
}
