// Stands in for JsBridge (com.github.lzyzsd.jsbridge): the answer of a handler, sent back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
