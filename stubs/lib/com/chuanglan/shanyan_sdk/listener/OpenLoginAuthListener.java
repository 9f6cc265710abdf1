// Stands in for the ShanYan one-key sign-in SDK's OpenLoginAuthListener (com.chuanglan.shanyan_sdk, not served).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
