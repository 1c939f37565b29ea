package com.jalrino.talk.greendao.Entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/** A locally deleted message (flag "0") or cleared conversation (flag "1"), kept until sync reports it to the server. */
@Entity
public class DeletedAndClearedMessages {

    @Id(autoincrement = true)
    private Long id;
    private String sessionId;
    private String msgId;
    private long timetag;
    private String flag;
    private boolean sync;

    @Generated
    public DeletedAndClearedMessages(Long id, String sessionId, String msgId, long timetag, String flag, boolean sync) {
        this.id = id;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.timetag = timetag;
        this.flag = flag;
        this.sync = sync;
    }

    @Generated
    public DeletedAndClearedMessages() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTimetag() {
        return this.timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public String getFlag() {
        return this.flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean getSync() {
        return this.sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
