package com.jalrino.talk.event;

/** Outcome of a sign-in attempt noted by the login screen: status, message, phone and extra text. */
public class AnalyticsTracker {

    private String status;
    private String message;
    private String phone;
    private String extra;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
