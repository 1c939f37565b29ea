/*
 * Webpage share request made of title, content, image and URL strings. checkArgs requires all four
 * to be non-empty and applies length limits. toBundle writes them after the base request keys.
 */
package com.jalrino.talk.cxsdk.modelmsg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalrino.talk.cxsdk.constants.ActionTypes;
import com.jalrino.talk.cxsdk.modelbase.BaseCXReq;

public class CXWebPageMessage extends BaseCXReq {

    private static final String TAG = "CXTALK.SDK.CXWebPageMessage";

    public String _cx_title;
    public String _cx_content;
    public String _cx_page_Image;
    public String _cx_page_Url;

    public CXWebPageMessage() {

    }

    @Override
    public String getActionType() {
        return ActionTypes.SHARE_WEBPAGE;
    }

    @Override
    public boolean checkArgs() {
        // The emptiness checks come first so that the later length() calls never see a null field.
        if (TextUtils.isEmpty(this._cx_title)) {
            Log.e(TAG, "checkArgs fail, title must not null");
            return false;
        } else if (TextUtils.isEmpty(this._cx_content)) {
            Log.e(TAG, "checkArgs fail, content must not null");
            return false;
        } else if (TextUtils.isEmpty(this._cx_page_Image)) {
            Log.e(TAG, "checkArgs fail, pageImage must not null");
            return false;
        } else if (TextUtils.isEmpty(this._cx_page_Url)) {
            Log.e(TAG, "checkArgs fail, pageUrl must not null");
            return false;
        } else if (!TextUtils.isEmpty(this.tag) && this.tag.length() > 1024) {
            Log.e(TAG, "checkArgs fail, tag length greater than 1024");
            return false;
        } else if (this._cx_title.length() > 20) {
            Log.e(TAG, "checkArgs fail, title length greater than twenty");
            return false;
        } else if (this._cx_content.length() > 80) {
            Log.e(TAG, "checkArgs fail, content length greater than eighty");
            return false;
        } else if (this._cx_page_Image.length() > 10 * 1024) {
            Log.e(TAG, "checkArgs fail, pageImage is invalid");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void toBundle(Context context, String APP_ID, Bundle bundle) {
        // Base keys are written first; the four page fields are then added under keys equal to
        // their field names.
        super.toBundle(context, APP_ID,bundle);
        bundle.putString("_cx_title", this._cx_title);
        bundle.putString("_cx_content", this._cx_content);
        bundle.putString("_cx_page_Image", this._cx_page_Image);
        bundle.putString("_cx_page_Url", this._cx_page_Url);
    }


}
