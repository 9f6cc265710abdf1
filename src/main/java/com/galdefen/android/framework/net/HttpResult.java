/*
 * Holds the server's response envelope as Gson fills its fields.
 */
package com.galdefen.android.framework.net;

/**
 * The server's envelope: {"code":"A000000","msg":"成功","data":...,"success":true}.
 * Code "A000000" is success.
 */
public class HttpResult<T> {
    public static final String SUCCESS_CODE = "A000000";

    private String code;
    private String msg;
    private T data;
    private boolean success;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * Decided by code alone: "A000000" is success, and any other code, or null, is not.
     */
    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
