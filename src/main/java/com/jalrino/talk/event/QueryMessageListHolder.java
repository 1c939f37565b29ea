/*
 * Holds a list of QueryMessageBean; the setter stores the given reference, and the getter returns
 * null until it is set.
 */
package com.jalrino.talk.event;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.List;

public class QueryMessageListHolder {

    private List<QueryMessageBean> queryMessages;

    public List<QueryMessageBean> getQueryMessages() {
        return queryMessages;
    }

    public void setQueryMessages(List<QueryMessageBean> queryMessages) {
        this.queryMessages = queryMessages;
    }
}
