package com.jalrino.talk.utils;

/** Storage names of the saved user object. */
public class UserBeanConstants {

    /** File name under which ObjectStorage keeps the signed-in UserItem (the UserBean key). */
    public static final String USER_BEAN_NAME = UserBeanKeys.userBeanTag;

    private UserBeanConstants() {
    }
}
