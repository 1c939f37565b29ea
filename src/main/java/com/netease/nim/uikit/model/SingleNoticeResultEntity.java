package com.netease.nim.uikit.model;

import com.selbelia.mpImSdk.Bean.FriendRequestBean;

import java.util.ArrayList;
import java.util.List;

/** One section of the friend-request list: a header ("近三天", "三天前") and its requests. */
public class SingleNoticeResultEntity {

    private String header;
    private List<FriendRequestBean> children;

    public SingleNoticeResultEntity(String header, List<FriendRequestBean> children) {
        this.header = header;
        this.children = children == null ? new ArrayList<>() : children;
    }

    public String getHeader() {
        return header;
    }

    public List<FriendRequestBean> getChildren() {
        return children;
    }
}
