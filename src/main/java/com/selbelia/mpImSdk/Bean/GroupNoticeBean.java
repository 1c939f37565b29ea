/*
 * Carries one group notice. The getters and setters only read or write the matching public fields.
 */
package com.selbelia.mpImSdk.Bean;

/**
 * A group notice: its text, the author's alias and avatar, and its time.
 */
public class GroupNoticeBean {
    public String content;
    public String alias;
    public String avatar;
    /**
     * The time is kept as a long and defaults to 0 when unset.
     */
    public long dt;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }
}
