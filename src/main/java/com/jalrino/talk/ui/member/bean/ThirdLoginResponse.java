package com.jalrino.talk.ui.member.bean;

/**
 * Reply of the WeChat-openid and phone-code logins: the same user data as a password login.
 */
public class ThirdLoginResponse extends LoginRezultBean {
}
