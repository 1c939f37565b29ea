package com.jalrino.talk.greendao.Entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/** A friend-circle post cached for an account: list columns plus the whole post as JSON (mFullData). */
@Entity
public class FriendCircleListDatabaseEntity {

    @Id(autoincrement = true)
    private Long id;
    private String moment_id;
    private String accid;
    private String icon;
    private String name;
    private String user_id;
    private String content;
    private String create_time;
    private int likeid;
    private int likenum;
    private String link;
    private int link_type;
    private int replynum;
    private int mYear;
    private int status;
    private String mFullData;

    @Generated
    public FriendCircleListDatabaseEntity(Long id, String moment_id, String accid, String icon, String name, String user_id, String content, String create_time, int likeid, int likenum, String link, int link_type, int replynum, int mYear, int status, String mFullData) {
        this.id = id;
        this.moment_id = moment_id;
        this.accid = accid;
        this.icon = icon;
        this.name = name;
        this.user_id = user_id;
        this.content = content;
        this.create_time = create_time;
        this.likeid = likeid;
        this.likenum = likenum;
        this.link = link;
        this.link_type = link_type;
        this.replynum = replynum;
        this.mYear = mYear;
        this.status = status;
        this.mFullData = mFullData;
    }

    @Generated
    public FriendCircleListDatabaseEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMoment_id() {
        return this.moment_id;
    }

    public FriendCircleListDatabaseEntity setMoment_id(String moment_id) {
        this.moment_id = moment_id;
        return this;
    }

    public String getAccid() {
        return this.accid;
    }

    public FriendCircleListDatabaseEntity setAccid(String accid) {
        this.accid = accid;
        return this;
    }

    public String getIcon() {
        return this.icon;
    }

    public FriendCircleListDatabaseEntity setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public FriendCircleListDatabaseEntity setName(String name) {
        this.name = name;
        return this;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public FriendCircleListDatabaseEntity setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getContent() {
        return this.content;
    }

    public FriendCircleListDatabaseEntity setContent(String content) {
        this.content = content;
        return this;
    }

    public String getCreate_time() {
        return this.create_time;
    }

    public FriendCircleListDatabaseEntity setCreate_time(String create_time) {
        this.create_time = create_time;
        return this;
    }

    public int getLikeid() {
        return this.likeid;
    }

    public FriendCircleListDatabaseEntity setLikeid(int likeid) {
        this.likeid = likeid;
        return this;
    }

    public int getLikenum() {
        return this.likenum;
    }

    public FriendCircleListDatabaseEntity setLikenum(int likenum) {
        this.likenum = likenum;
        return this;
    }

    public String getLink() {
        return this.link;
    }

    public FriendCircleListDatabaseEntity setLink(String link) {
        this.link = link;
        return this;
    }

    public int getLink_type() {
        return this.link_type;
    }

    public FriendCircleListDatabaseEntity setLink_type(int link_type) {
        this.link_type = link_type;
        return this;
    }

    public int getReplynum() {
        return this.replynum;
    }

    public FriendCircleListDatabaseEntity setReplynum(int replynum) {
        this.replynum = replynum;
        return this;
    }

    public int getMYear() {
        return this.mYear;
    }

    public FriendCircleListDatabaseEntity setmYear(int mYear) {
        this.mYear = mYear;
        return this;
    }

    public int getStatus() {
        return this.status;
    }

    public FriendCircleListDatabaseEntity setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getMFullData() {
        return this.mFullData;
    }

    public FriendCircleListDatabaseEntity setmFullData(String mFullData) {
        this.mFullData = mFullData;
        return this;
    }
}
