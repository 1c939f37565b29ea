/*
 * Serializable holder for one search result: a target string with an int type, a name, a portrait
 * string, a remoteExt string, a separate int searchType and a list of matched QueryMessageBean
 * items, all set and read through plain accessors.
 */
package com.jalrino.talk.ui.search;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization succeeds only if the stored list and every QueryMessageBean in it are serializable
 * too; unset strings and the list stay null and the ints stay 0.
 */
public class SearchResultEntity implements Serializable {
    private String target;
    /**
     * Kept apart from searchType; the two ints are set and read independently.
     */
    private int type;
    private String name;
    private String portrait;
    private String remoteExt;
    private int searchType;
    private List<QueryMessageBean> queryMessageBeans;

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public List<QueryMessageBean> getQueryMessageBeans() {
        return queryMessageBeans;
    }

    public String getRemoteExt() {
        return remoteExt;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this entity.
     */
    public void setQueryMessageBeans(List<QueryMessageBean> queryMessageBeans) {
        this.queryMessageBeans = queryMessageBeans;
    }

    public void setRemoteExt(String remoteExt) {
        this.remoteExt = remoteExt;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }
}
