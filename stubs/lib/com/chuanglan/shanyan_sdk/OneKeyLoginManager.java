// Stands in for the ShanYan one-key sign-in SDK's OneKeyLoginManager (com.chuanglan.shanyan_sdk, not served).
// The "device number" comes from the system property shanyan.phone or the environment variable
// SHANYAN_PHONE (default 13800138000); the flow completes at once with the token
// "stub-onekey:<number>", which the backend stand-in accepts. shanyan.available=false (or
// SHANYAN_AVAILABLE=false, e.g. `SHANYAN_AVAILABLE=false ./start`) makes it report "not available"
// (code 1023), so the app falls back to the phone-number login page.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private String appId;
    private ShanYanUIConfig config;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, InitListener listener) {
        this.appId = appId;
        new Handler(Looper.getMainLooper()).post(() -> listener.getInitStatus(available() ? 1022 : 1023,
                available() ? "{\"innerDesc\":\"初始化成功\"}" : "{\"innerDesc\":\"一键登录不可用\"}"));
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.config = config;
    }

    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (appId == null || config == null || !available()) {
            main.post(() -> openListener.getOpenLoginAuthStatus(1023, "{\"innerDesc\":\"一键登录不可用\"}"));
            return;
        }
        String phone = setting("shanyan.phone", "13800138000");
        main.post(() -> openListener.getOpenLoginAuthStatus(1000, "{\"innerDesc\":\"授权页拉起成功\"}"));
        main.post(() -> loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"stub-onekey:" + phone + "\"}"));
    }

    public void finishAuthActivity() {
        // the stand-in shows no auth page, so there is nothing to close
    }

    private static boolean available() {
        return !"false".equals(setting("shanyan.available", "true"));
    }

    private static String setting(String property, String def) {
        String env = System.getenv(property.toUpperCase().replace('.', '_'));
        return System.getProperty(property, env != null ? env : def);
    }
}
