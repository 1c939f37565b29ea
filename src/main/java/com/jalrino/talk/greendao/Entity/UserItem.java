package com.jalrino.talk.greendao.Entity;

import java.io.Serializable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/** A signed-in account kept on the device: its user id, auth token and house-auth flag. */
@Entity
public class UserItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(autoincrement = true)
    private Long id;
    private String uid;
    private String auth;
    private String houseauth;

    @Generated
    public UserItem(Long id, String uid, String auth, String houseauth) {
        this.id = id;
        this.uid = uid;
        this.auth = auth;
        this.houseauth = houseauth;
    }

    @Generated
    public UserItem() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuth() {
        return this.auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getHouseauth() {
        return this.houseauth;
    }

    public void setHouseauth(String houseauth) {
        this.houseauth = houseauth;
    }
}
