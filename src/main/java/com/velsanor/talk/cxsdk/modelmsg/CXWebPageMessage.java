/*
 * Describes a web page to share through the public title, content, thumbnail address and page URL
 * fields, which the caller sets before sending. checkArgs rejects the message if any of the four
 * is empty, if the inherited tag exceeds 1024 characters, or if the title exceeds 20, the content
 * 80 or the thumbnail address 10240 characters. The page URL has no length limit. getActionType
 * labels the request "webpage".
 */
package com.velsanor.talk.cxsdk.modelmsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.velsanor.talk.cxsdk.modelbase.BaseCXReq;

/**
 * 网页媒体消息
 * 该消息主要的信息是网页的标题，内容，缩略图以及网页链接地址.
 * &lt;/br&gt;
 * <b>注意: </b> 标题不超过20字，内容不超过80字，缩略图地址长度不超过10K(10*1024)
 */
@SuppressLint("LongLogTag")
public class CXWebPageMessage extends BaseCXReq{
    private static final String TAG = "CXTALK.SDK.CXWebPageMessage";

    public String _cx_page_Url;
    /**
     * 网页的缩略图像地址
     */
    public String _cx_page_Image;
    public String _cx_title;
    public String _cx_content;

    /**
     * 简化构造函数
     */
    public CXWebPageMessage() {
    }

    @Override
    public boolean checkArgs() {
        // The four emptiness checks run before the length checks, so the later length calls never
        // see null.
        if (TextUtils.isEmpty(this._cx_title)) {
            Log.e(TAG, "checkArgs fail, title must not null");
            return false;
        }
        if (TextUtils.isEmpty(this._cx_content)) {
            Log.e(TAG, "checkArgs fail, content must not null");
            return false;
        }
        if (TextUtils.isEmpty(this._cx_page_Image)) {
            Log.e(TAG, "checkArgs fail, pageImage must not null");
            return false;
        }
        if (TextUtils.isEmpty(this._cx_page_Url)) {
            Log.e(TAG, "checkArgs fail, pageUrl must not null");
            return false;
        }

        if (!TextUtils.isEmpty(super.tag) && super.tag.length() > 1024) {
            Log.e(TAG, "checkArgs fail, tag length greater than 1024");
            return false;
        }
        // Lengths count UTF-16 chars, so a title of 20 Chinese characters is still accepted.
        if (this._cx_title.length() > 20) {
            Log.e(TAG, "checkArgs fail, title length greater than twenty");
            return false;
        }
        if (this._cx_content.length() > 80) {
            Log.e(TAG, "checkArgs fail, content length greater than eighty");
            return false;
        }
        if (this._cx_page_Image.length() > 10 * 1024) {
            Log.e(TAG, "checkArgs fail, pageImage is invalid");
            return false;
        }
        return true;
    }

    @Override
    public String getActionType() {
        return "webpage";
    }

    /**
     * Calls the parent first, then adds the four fields under keys equal to their field names;
     * data must not be null.
     */
    @Override
    public void toBundle(Context context,String actionClassName,Bundle data) {
        super.toBundle(context,actionClassName,data);
        data.putString("_cx_title", this._cx_title);
        data.putString("_cx_content", this._cx_content);
        data.putString("_cx_page_Image", this._cx_page_Image);
        data.putString("_cx_page_Url", this._cx_page_Url);
    }
}
