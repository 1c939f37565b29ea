package com.selbelia.mpImSdk.ImNet.entity;

/**
 * The decrypted reply of an IM server call: code (200 = success), message and the call's result
 * (a fastjson JSONObject / JSONArray / value, read back with JSON.toJSONString).
 */
public class BaseResponseVo {
    private int code;
    private String message;
    private Object result;

    public BaseResponseVo() {
    }

    public BaseResponseVo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
