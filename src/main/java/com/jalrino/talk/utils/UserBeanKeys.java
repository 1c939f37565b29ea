/*
 * Holds the key string used for UserBean entries.
 */
package com.jalrino.talk.utils;

/**
 * UserBean类的key名
 */
public class UserBeanKeys {
    public static String userBeanTag = "UserBean";
}
