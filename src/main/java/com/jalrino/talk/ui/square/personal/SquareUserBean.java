/*
 * Serializable data holder for a reply made of a string code, a message and a result that wraps a
 * single user record, nested as SquareUserBean, then ResultDataBean, then UserBean. The classes
 * hold only plain fields with getters and setters, and none of them validates or converts a value.
 * Any level can be null: getResultData() and getUser() return null until set, so callers must
 * check each step before reaching into UserBean. Field names keep the underscores of the keys they
 * mirror, and several user fields are typed Object, so their runtime type is whatever the producer
 * stored.
 */
package com.jalrino.talk.ui.square.personal;

import java.io.Serializable;

public class SquareUserBean implements Serializable {
    /**
     * Each of the three classes declares its own fixed serialVersionUID. Changing any one value
     * makes previously serialized instances of that class fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 12463822590533L;

    /**
     * Stays null until setResultData is called, and getResultData returns it unchanged.
     */
    private ResultDataBean resultData;
    private String msg;
    /**
     * Kept as a String, not a number, so compare it with equals() rather than ==.
     */
    private String code;

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Static, so it can be built without an outer instance. It must be Serializable itself,
     * because serializing the outer bean also writes this object.
     */
    public static class ResultDataBean implements Serializable{
        private static final long serialVersionUID = 124638226954L;

        /**
         * May be null, and getUser() returns it as is.
         */
        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Flat record of one user's profile, login and freeze fields. There is no logic here, so
         * every rule about these values lives with the code that reads them.
         */
        public static class UserBean implements Serializable {
            private static final long serialVersionUID = 124002522590533L;

            /**
             * The int fields (id, gender, cxuserid) default to 0 when never set, so a missing
             * value cannot be told apart from a real zero.
             */
            private int id;
            private String accid;
            private String nickname;
            private String avatar;
            private int gender;
            /**
             * The Object-typed fields (age, status, phone_location, login_ip, login_time,
             * user_type and the freeze fields) return exactly what was stored. A caller must check
             * the runtime type with instanceof before casting, or risk a ClassCastException.
             */
            private Object age;
            private String age_group;
            private Object status;
            private Object phone_location;
            private Object login_ip;
            private Object login_time;
            /**
             * Held as a raw String. Nothing here parses or checks its format.
             */
            private String register_time;
            private Object user_type;
            private Object freeze_status;
            private Object freeze_type;
            private Object freeze_time;
            private Object freeze_remark;
            private String account;
            private int cxuserid;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getAccid() {
                return accid;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            /**
             * Returns an Object, so a numeric age may arrive as any boxed type, as a String, or as
             * null.
             */
            public Object getAge() {
                return age;
            }

            public void setAge(Object age) {
                this.age = age;
            }

            public String getAge_group() {
                return age_group;
            }

            public void setAge_group(String age_group) {
                this.age_group = age_group;
            }

            public Object getStatus() {
                return status;
            }

            public void setStatus(Object status) {
                this.status = status;
            }

            public Object getPhone_location() {
                return phone_location;
            }

            public void setPhone_location(Object phone_location) {
                this.phone_location = phone_location;
            }

            public Object getLogin_ip() {
                return login_ip;
            }

            public void setLogin_ip(Object login_ip) {
                this.login_ip = login_ip;
            }

            public Object getLogin_time() {
                return login_time;
            }

            public void setLogin_time(Object login_time) {
                this.login_time = login_time;
            }

            public String getRegister_time() {
                return register_time;
            }

            public void setRegister_time(String register_time) {
                this.register_time = register_time;
            }

            public Object getUser_type() {
                return user_type;
            }

            public void setUser_type(Object user_type) {
                this.user_type = user_type;
            }

            /**
             * Like the other freeze fields, this is untyped here. The fragments read freeze state
             * from stored preferences, not from this bean.
             */
            public Object getFreeze_status() {
                return freeze_status;
            }

            public void setFreeze_status(Object freeze_status) {
                this.freeze_status = freeze_status;
            }

            public Object getFreeze_type() {
                return freeze_type;
            }

            public void setFreeze_type(Object freeze_type) {
                this.freeze_type = freeze_type;
            }

            public Object getFreeze_time() {
                return freeze_time;
            }

            public void setFreeze_time(Object freeze_time) {
                this.freeze_time = freeze_time;
            }

            public Object getFreeze_remark() {
                return freeze_remark;
            }

            public void setFreeze_remark(Object freeze_remark) {
                this.freeze_remark = freeze_remark;
            }

            public String getAccount() {
                return account;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public int getCxuserid() {
                return cxuserid;
            }

            public void setCxuserid(int cxuserid) {
                this.cxuserid = cxuserid;
            }
        }
    }
}
