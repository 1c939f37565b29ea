package com.selbelia.mpImSdk.ImNet.entity;

/**
 * The IM server's HTTP reply body as sent: {"data": "<Base64 AES cipher>"}. The cipher, decrypted
 * with ChatManager's ApiParamSecret, is the JSON of a BaseResponseVo.
 */
public class EncryptResponseVo {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
