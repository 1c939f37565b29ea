/*
 * Groups one chat message with its parsed red packet info and the id of the session it belongs to.
 */
package com.jalrino.talk.ui.redpacket.bean;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

/**
 * 红包记录：消息、红包信息{@link RedPackageInfoBean}及会话ID
 */
public class RedPacketRecord {

    QueryMessageBean message;
    RedPackageInfoBean packageInfo;
    String sessionId;

    public void setMessage(QueryMessageBean message) {
        this.message = message;
    }

    public QueryMessageBean getMessage() {
        return message;
    }

    public RedPackageInfoBean getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(RedPackageInfoBean packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Leaves packageInfo null, so callers that need it must call setPackageInfo before reading
     * getPackageInfo.
     */
    public RedPacketRecord(QueryMessageBean message, String sessionId) {
        this.message = message;
        this.sessionId = sessionId;
    }

    /**
     * Sets all three fields at once, for when the red packet info is already parsed.
     */
    public RedPacketRecord(QueryMessageBean message, RedPackageInfoBean packageInfoBean, String sessionId) {
        this.message = message;
        this.packageInfo = packageInfoBean;
        this.sessionId = sessionId;
    }
}
