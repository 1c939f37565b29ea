/*
 * Groups a list of AaBean entries with a title, info text, tid and status. The three constructors
 * differ only in what they fill in. The four-argument one leaves status null and the no-argument
 * one leaves every field null, so readers must allow for null.
 */
package com.jalrino.talk.ui.team.aa.bean;

import com.jalrino.talk.ui.team.aa.AaBean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupAabean implements Serializable {

    private ArrayList<AaBean> aaBeans;
    private String title;
    private String groupAaInfo;
    private String status;

    public ArrayList<AaBean> getAaBeans() {
        return aaBeans;
    }

    public String getGroupAaInfo() {
        return groupAaInfo;
    }

    public String getStatus() {
        return status;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Declared below the getters, but set by both constructors that take arguments.
     */
    private String tid;

    public void setAaBeans(ArrayList<AaBean> aaBeans) {
        this.aaBeans = aaBeans;
    }

    public void setGroupAaInfo(String groupAaInfo) {
        this.groupAaInfo = groupAaInfo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getAaBeans.
     */
    public GroupAabean(ArrayList<AaBean> aaBeans, String title, String groupAaInfo, String tid,String status) {
        this.aaBeans = aaBeans;
        this.title = title;
        this.groupAaInfo = groupAaInfo;
        this.tid = tid;
        this.status =status;

    }

    public GroupAabean(ArrayList<AaBean> aaBeans, String title, String groupAaInfo, String tid) {
        this.aaBeans = aaBeans;
        this.title = title;
        this.groupAaInfo = groupAaInfo;
        this.tid = tid;
    }

    public GroupAabean(){

    }
}
