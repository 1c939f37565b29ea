/*
 * Builds the query string that the moments meta requests share, reading user id, account and token
 * from AppPrefs on every call so a new login is picked up at once. The app version is fetched once
 * and then reused. Each value is URL-encoded and a null becomes an empty value.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.text.TextUtils;

import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.api.UserApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Common request parameters of the moments meta endpoints (circle profile, cover, publishing):
 * the same five parameters, in the same order, as FriendsCircleApi.buildCommonParams, read from
 * AppPrefs on every call.
 */
public final class MomentsMetaApi {
    /**
     * The single shared instance; the private constructor stops any other.
     */
    public static final MomentsMetaApi INSTANCE = new MomentsMetaApi();

    /**
     * Cached app version. It stays unset while UserApi returns an empty value, so it is asked for
     * again on the next call.
     */
    private String appVersion;

    private MomentsMetaApi() {
    }

    /** cxuserid=..&accid=..&cx_username=..&current_version=..&cx_usertoken=.. without a trailing '&'. */
    public StringBuilder buildCommonParams() {
        // The one account value fills both accid and cx_username.
        String account = AppPrefs.getAccount();
        StringBuilder sb = new StringBuilder();
        sb.append("cxuserid=").append(encode(AppPrefs.getUserId()))
                .append("&accid=").append(encode(account))
                .append("&cx_username=").append(encode(account))
                .append("&current_version=").append(encode(getAppVersion()))
                .append("&cx_usertoken=").append(encode(AppPrefs.getToken()));
        // The builder is returned open so callers can append their own "&key=value" pairs.
        return sb;
    }

    private String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = UserApi.getAppVersion(BaseApplication.getAppContext());
        }
        return appVersion;
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty parameter rather than the text "null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this wraps the checked exception as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
