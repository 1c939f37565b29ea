/*
 * String values used as action types; the picture and webpage values are what the two share
 * messages return from getActionType.
 */
package com.jalrino.talk.cxsdk.constants;

public class ActionTypes {
    //图片分享接口
    public final static String SHARE_PICTURE = "picture";
    //网页分享接口
    public final static String SHARE_WEBPAGE = "webpage";
	//登录授权接口
	public final static String ACTION_AUTHORIZE = "authorize";



}
