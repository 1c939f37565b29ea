/*
 * Holds a call notification as a type string and a ContentBean with a title, as plain fields with
 * no check of the type values.
 */
package com.jalrino.talk.bean;

import java.io.Serializable;

/** Notification sent for an audio/video call. */
public class WebRtcNotificationEntity {
    /**
     * A bare string; no constants for its values are defined here.
     */
    private String type;
    private ContentBean content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Serializable on its own while the outer notification is not, so only the content can be
     * serialized alone.
     */
    public static class ContentBean implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
