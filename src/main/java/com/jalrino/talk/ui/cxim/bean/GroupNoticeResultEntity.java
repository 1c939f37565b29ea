/*
 * A section of a grouped notice list: a header string with the ApplyGroupBean entries shown under
 * it. Because the class implements Serializable, serializing it also requires the list elements to
 * be serializable.
 */
package com.jalrino.talk.ui.cxim.bean;

import com.selbelia.mpImSdk.Bean.ApplyGroupBean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupNoticeResultEntity implements Serializable {
    //头部
    private String header;
    //内容
    private ArrayList<ApplyGroupBean> children;

    /**
     * Both fields store the references as given, not copies, so later changes the caller makes to
     * the list show up here.
     */
    public GroupNoticeResultEntity(String header, ArrayList<ApplyGroupBean> children) {
        this.header = header;
        this.children = children;
    }

    public ArrayList<ApplyGroupBean> getChildren() {
        return children;
    }

    public String getHeader() {
        return header;
    }

    public void setChildren(ArrayList<ApplyGroupBean> children) {
        this.children = children;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
