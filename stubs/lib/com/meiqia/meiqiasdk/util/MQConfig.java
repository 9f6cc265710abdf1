// Stands in for the Meiqia customer-service SDK (com.meiqia.meiqiasdk.util.MQConfig): plain stand-in, init always succeeds.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {
    public static boolean isShowClientAvatar = false;

    public static void init(Context context, String appKey, OnInitCallback callback) {
        if (callback != null) callback.onSuccess("client-" + appKey);
    }
}
