package com.jalrino.talk.bean;

/** Result of the slide captcha page: scene, sessionId, sig and token, sent on with CHECK_CAPTCHA. */
public class SlideBean {
    private String scene;
    private String sessionId;
    private String sig;
    private String token;

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
