// Stands in for the ShanYan one-key sign-in SDK's OneKeyLoginListener (com.chuanglan.shanyan_sdk, not served).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
