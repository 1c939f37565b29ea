package com.jalrino.talk.bean;

/** Body of a call message: the texts shown on the sender's and the receiver's side. */
public class WebRtcMessageContentBodyBean {
    private String from;
    private String to;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
