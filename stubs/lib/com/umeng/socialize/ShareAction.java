// Stands in for the UMeng share SDK (com.umeng.socialize): there is no share platform app here, so a
// share on an initialized SDK is reported done (logged) and fails when the SDK was not initialized.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onStart(platform);
            if (!UMConfigure.isInit() || media == null || platform == null) {
                listener.onError(platform, new IllegalStateException("share sdk not initialized or nothing to share"));
                return;
            }
            Log.i("UMShare", "shared " + media + " to " + platform + " from " + activity);
            listener.onResult(platform);
        });
    }
}
