/*
 * Wraps tribe-related server endpoints in static methods that build a form-style
 * "key=value&key=value" body, pass it through RequestSigner.sign, and send it with NimHttpClient
 * to a URL from ApiUrls. A body starts in one of two ways. Either it is a set of hand-written
 * identity pairs read from UserPrefs and UserCache, whose first pair passes first=true to the
 * append helpers, or it is MomentsApi.INSTANCE.buildBaseParams(), after which every pair passes
 * first=false. Each reply goes through ServerApi.decryptResponse, is parsed by fastjson and split
 * on ServerApi.isSuccessCode. A success yields a Gson-mapped bean, a string or null; any other
 * code reaches onFailed with the server's code and msg. The class keeps no fields; it reads the
 * stored login identity and closes the shared progress dialog through DialogMaker in most reply
 * handlers. Overloads at the end take ApiUtils.ResultCallback and reach the request methods
 * through wrap.
 */
package com.jalrino.talk.ui.team.tribeapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.jalrino.common.log.Logger;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.bean.TribeCheckRealAuthBean;
import com.jalrino.talk.bean.TribeHeatRankingBean;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.bean.TribeListBean;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.config.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.chatloading.LoadDiagnostics;
import com.jalrino.talk.ui.design.TribeLevelSchema;
import com.jalrino.talk.ui.friendscircle.utils.MomentsApi;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.personal.model.UpLoadFavoritesResultEntity;
import com.jalrino.talk.ui.team.bean.CalendarData;
import com.jalrino.talk.ui.team.bean.TeamFileIsExist;
import com.jalrino.talk.ui.team.bean.TeamOssTokenEntity;
import com.jalrino.talk.ui.team.bean.TeamSameBean;
import com.jalrino.talk.ui.team.bean.TeamShareFileEssenceBean;
import com.jalrino.talk.ui.team.bean.TribeDataBean;
import com.jalrino.talk.ui.team.bean.UserOtherStateEntity;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;

/**
 * Requests to the Tribe HTTP service.
 */
public class TribeApi {

    /**
     * Appends "key=value" with the value URL-encoded; a leading "&" is added unless this is the first pair.
     */
    private static void appendValue(StringBuilder body, boolean first, String key, String value) {
        // first must be true only when body is still empty. Passing true onto a filled body glues
        // pairs together with no separator, e.g. "accid=a" followed by page 2 becomes
        // "accid=apage=2", and passing false on an empty body leaves a leading "&".
        if (!first) {
            body.append("&");
        }
        body.append(key);
        body.append("=");
        // The one-argument URLEncoder.encode form-encodes with the platform default charset: a
        // space becomes "+" and "&" becomes "%26", so "a&b" stays one pair as "a%26b". A null
        // value throws NullPointerException, so every String handed to this overload must be
        // non-null.
        body.append(URLEncoder.encode(value));
    }

    /**
     * Integer overload, used here for page, digest, limit, cid and status. Decimal digits and a
     * leading minus sign need no escaping, so the number is appended directly; cid -2 gives
     * "&cid=-2" and page 0 gives "&page=0".
     */
    private static void appendValue(StringBuilder body, boolean first, String key, int value) {
        if (!first) {
            body.append("&");
        }
        body.append(key);
        body.append("=");
        body.append(value);
    }

    /**
     * Appends "key=value" with the value left as it is.
     */
    private static void appendRawValue(StringBuilder body, boolean first, String key, String value) {
        // Used in this class for tid in queryEssenceFiles, date, msgtime, msguser and
        // join_approval. No character is escaped, so a value containing "&" or "=" changes the
        // body's shape: "x&y=z" would read as a value "x" plus a second pair y=z.
        if (!first) {
            body.append("&");
        }
        body.append(key);
        body.append("=");
        body.append(value);
    }

    /**
     * Fetches one page of a tribe's shared files and hands the whole reply, mapped to
     * TeamShareFileEssenceBean, to the callback. The identity prefix is written out by hand
     * instead of coming from buildBaseParams, so the helper calls below must keep first=true on
     * the opening pair only.
     */
    public static void queryEssenceFiles(String tid, int page, int digest, String date, String keywords, int limit, final ServerApi.ResultCallback<TeamShareFileEssenceBean> callback) {
        //请求参数
        StringBuilder body = new StringBuilder();
        // cxuserid opens the body, so this is the one pair written with first=true; every later
        // pair gets its "&" prefix from the helper.
        appendValue(body, true, "cxuserid", UserPrefs.getId());
        appendValue(body, false, "accid", UserPrefs.getAccount());
        appendValue(body, false, "current_version", AccountApi.getVersionName(BaseApplication.getAppContext()));
        appendValue(body, false, "cx_username", UserCache.getAccount());
        appendValue(body, false, "cx_usertoken", UserPrefs.getToken());
        // page and digest go out on every call, 0 included, because they are ints with no
        // emptiness check.
        appendValue(body, false, "page", page);
        appendValue(body, false, "digest", digest);
        // tid and date pass through appendRawValue and so reach the signer unencoded, while
        // keywords below is URL-encoded by appendValue.
        if (!TextUtils.isEmpty(tid)) {
            appendRawValue(body, false, "tid", tid);
        }
        if (!TextUtils.isEmpty(date)) {
            appendRawValue(body, false, "date", date);
        }
        if (!TextUtils.isEmpty(keywords)) {
            appendValue(body, false, "keywords", keywords);
        }
        // A limit of 0 or below leaves the key out entirely; limit 20 appends "&limit=20".
        if (limit > 0) {
            appendValue(body, false, "limit", limit);
        }

        // encryptBody stays null if RequestSigner.sign throws; the exception is only printed and
        // the null value is what execute receives.
        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_ESSENCE_FILES;
        // The three-argument execute sends the signed string as the request body; the outcome
        // reaches the caller only through the callback given here.
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // Closed before parsing so the progress dialog goes away on success, on a server
                // error code and on a parse failure alike.
                DialogMaker.dismissProgressDialog();
                try {
                    // The response is passed through ServerApi.decryptResponse first; fastjson
                    // then parses the resulting text so code and msg can be read without mapping a
                    // bean.
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    String responseLog = "onResponse: " + myJson.toString();
                    // Only a code that ServerApi.isSuccessCode accepts leads to a bean; any other
                    // code is forwarded unchanged together with the server's msg text.
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // The whole reply, envelope included, is serialized back to text and
                        // mapped by a new Gson instance, so the bean's field names are matched
                        // against the top-level keys of the reply.
                        TeamShareFileEssenceBean teamShareFileEssenceBean = new Gson().fromJson(myJson.toString(), TeamShareFileEssenceBean.class);
                        callback.onSuccess(teamShareFileEssenceBean);
                    } else {
                        callback.onFailed(errorcode,errorMsg);
                    }
                } catch (Exception e) {
                    // Any exception while decrypting, parsing or mapping ends here, and so does
                    // one thrown by the caller's onSuccess; the callback then gets code "-1" and a
                    // fixed local message.
                    e.printStackTrace();
                    callback.onFailed("-1","数据异常！");
                }
            }
        });

    }

    /**
     * Fetches calendar data for one tribe and maps the full reply to CalendarData. It uses the
     * same hand-written identity prefix as queryEssenceFiles, but here tid goes through
     * appendValue and is URL-encoded.
     */
    public static void getCalendar(String tid, final ServerApi.ResultCallback<CalendarData> callback) {
        //请求参数
        StringBuilder body = new StringBuilder();
        appendValue(body, true, "cxuserid", UserPrefs.getId());
        appendValue(body, false, "accid", UserPrefs.getAccount());
        appendValue(body, false, "current_version", AccountApi.getVersionName(BaseApplication.getAppContext()));
        appendValue(body, false, "cx_username", UserCache.getAccount());
        appendValue(body, false, "cx_usertoken", UserPrefs.getToken());

        // With an empty or null tid, only the five identity pairs are signed and sent.
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_CALENDAR;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    String responseLog = "onResponse: " + myJson.toString();
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // A fresh Gson per reply; CalendarData receives the complete envelope, not
                        // just a nested data object.
                        CalendarData calendarData = new Gson().fromJson(myJson.toString(), CalendarData.class);
                        callback.onSuccess(calendarData);
                    } else {
                        // Server failure passes its own code and msg straight through, so callers
                        // can tell server codes apart from the local "-1".
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","数据异常！");
                }
            }
        });
    }

    /**
     * Invites the given accounts to a tribe and reports only success or failure. From this method
     * on, most requests start from MomentsApi.INSTANCE.buildBaseParams(), which the code treats as
     * a body that already holds pairs, hence first=false on every append.
     */
    public static void inviteMembers(String tid, String accids, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();

        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }
        // accids is sent as one encoded string; any separator inside it is encoded along with the
        // rest, e.g. "a,b" becomes "a%2Cb" on the wire.
        if (!TextUtils.isEmpty(accids)) {
            appendValue(body, false, "accids", accids);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_INVITE_MEMBERS;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // Success carries no payload, so onSuccess gets null to match the Void
                        // type.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Fetches highlighted messages for a tribe as TribeHighlightMsgBean. Unlike most methods here,
     * tid is appended without an emptiness check, and the reply path never closes the progress
     * dialog, so a caller that opened one has to close it itself.
     */
    public static void getHighlightMsg(String tid, final ServerApi.ResultCallback<TribeHighlightMsgBean> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        // A null tid would throw inside URLEncoder.encode before any request is made, so callers
        // must pass a non-null tid.
        appendValue(body, false, "tid", tid);

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_HIGHLIGHT_MSG;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // No DialogMaker call here: the reply is parsed and forwarded, nothing more.
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TribeHighlightMsgBean tribeHighlightMsgBean = new Gson().fromJson(myJson.toString(), TribeHighlightMsgBean.class);
                        callback.onSuccess(tribeHighlightMsgBean);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Shortcut for loadTribeData with isShowLoading true: base parameters from buildBaseParams,
     * the plain execute call, and the progress dialog closed on reply.
     */
    public static void getTribeInfo(String tid, final ServerApi.ResultCallback<TribeDataBean> callback) {
        loadTribeData(tid, true, callback);
    }

    /**
     * Looks a file up by its hash and maps the full reply to UpLoadFavoritesResultEntity. An empty
     * hash is simply left out, so the request still goes out carrying only the base parameters.
     * This reply path does not close the progress dialog.
     */
    public static void checkUploadedFavorite(String fileHash, final ServerApi.ResultCallback<UpLoadFavoritesResultEntity> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(fileHash)) {
            appendValue(body, false, "file_hash", fileHash);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_UPLOADED_FAVORITE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        UpLoadFavoritesResultEntity upLoadFavoritesResultEntity = new Gson().fromJson(myJson.toString(), UpLoadFavoritesResultEntity.class);
                        callback.onSuccess(upLoadFavoritesResultEntity);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Asks whether faccid counts as a friend and reports a Boolean. Before anything is sent, it
     * requires the stored id, account and token and the given faccid to be non-empty. Otherwise it
     * closes the dialog and fails with "-1" without a network call; the callback may be null on
     * that early path only.
     */
    @Deprecated
    public static void isTeamFriend(String faccid, final ServerApi.ResultCallback<Boolean> callback) {
        final String id = UserPrefs.getId();
        final String accid = UserPrefs.getAccount();
        final String cxUserToken = UserPrefs.getToken();
        // TextUtils.isEmpty is true for null as well as "", so this guard also keeps null values
        // away from URLEncoder in the appends below.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserToken) || TextUtils.isEmpty(faccid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        // This family of requests sends the user id under "id" rather than "cxuserid", and
        // cx_username repeats the stored account instead of reading UserCache.
        appendValue(body, true, "id", id);
        appendValue(body, false, "accid", accid);
        appendValue(body, false, "faccid", faccid);
        appendValue(body, false, "cx_username", accid);
        appendValue(body, false, "cx_usertoken", cxUserToken);

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signed string is placed after "?" and the two-argument execute, which takes no body,
        // is used, so all parameters travel in the URL query.
        String url = ApiUrls.TEAM_FRIEND;
        url += "?" + encryptBody;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    // Logs the whole decrypted reply at debug level before the code is checked.
                    Logger.debug("myJson:" + myJson.toString(), new Object[0]);
                    if (ServerApi.isSuccessCode(errorcode)) {
                        boolean isFriend = false;
                        if (myJson != null) {
                            // resultData is read as a string and compared exactly: "1" (or a
                            // numeric 1, which fastjson renders as "1") gives true; "0", a missing
                            // key or any other value gives false.
                            if (TextUtils.equals(myJson.getString("resultData"), "1")) {
                                isFriend = true;
                            } else {
                                isFriend = false;
                            }
                        }
                        callback.onSuccess(isFriend);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches another user's state for faccid. The guard, the "id"-based body and the query-string
     * transport are the same as in isTeamFriend; the reply maps to UserOtherStateEntity.
     */
    public static void getOtherUserState(String faccid, final ServerApi.ResultCallback<UserOtherStateEntity> callback) {
        final String id = UserPrefs.getId();
        final String accid = UserPrefs.getAccount();
        final String cxUserToken = UserPrefs.getToken();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserToken) || TextUtils.isEmpty(faccid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        appendValue(body, true, "id", id);
        appendValue(body, false, "accid", accid);
        appendValue(body, false, "faccid", faccid);
        appendValue(body, false, "cx_username", accid);
        appendValue(body, false, "cx_usertoken", cxUserToken);

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ApiUrls.OTHER_USER_STATE;
        url += "?" + encryptBody;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // Mapping here uses GsonUtils from the utilcode library instead of
                        // constructing a new Gson as most other methods do.
                        UserOtherStateEntity stateEntity = GsonUtils.fromJson(myJson.toString(), UserOtherStateEntity.class);
                        callback.onSuccess(stateEntity);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same guard, body, transport and mapping as getOtherUserState; only the endpoint differs, so
     * the two request paths are otherwise duplicated line for line.
     */
    public static void getOtherUserStateAlt(String faccid, final ServerApi.ResultCallback<UserOtherStateEntity> callback) {
        final String id = UserPrefs.getId();
        final String accid = UserPrefs.getAccount();
        final String cxUserToken = UserPrefs.getToken();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(accid) || TextUtils.isEmpty(cxUserToken) || TextUtils.isEmpty(faccid)) {
            DialogMaker.dismissProgressDialog();
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }

        StringBuilder body = new StringBuilder();
        appendValue(body, true, "id", id);
        appendValue(body, false, "accid", accid);
        appendValue(body, false, "faccid", faccid);
        appendValue(body, false, "cx_username", accid);
        appendValue(body, false, "cx_usertoken", cxUserToken);

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The only difference from getOtherUserState is this endpoint constant.
        String url = ApiUrls.OTHER_USER_STATE_ALT;
        url += "?" + encryptBody;

        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        UserOtherStateEntity stateEntity = GsonUtils.fromJson(myJson.toString(), UserOtherStateEntity.class);
                        callback.onSuccess(stateEntity);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    callback.onFailed("-1", "数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes a shared item by its id and reports only success or failure. An empty or null id
     * closes the dialog and returns at once, and in that case the callback is never called,
     * neither onSuccess nor onFailed.
     */
    public static void removeSharedItem(String id, final ServerApi.ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(id)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        //请求参数
        StringBuilder body = new StringBuilder();
        // Same hand-written identity prefix as queryEssenceFiles, with cxuserid as the first pair.
        appendValue(body, true, "cxuserid", UserPrefs.getId());
        appendValue(body, false, "accid", UserPrefs.getAccount());
        appendValue(body, false, "current_version", AccountApi.getVersionName(BaseApplication.getAppContext()));
        appendValue(body, false, "cx_username", UserCache.getAccount());
        appendValue(body, false, "cx_usertoken", UserPrefs.getToken());

        if (!TextUtils.isEmpty(id)) {
            appendValue(body, false, "id", id);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent as a body to TRIBE_REMOVE_SHARED_ITEM; the reply only has to carry a success code.
        final String url = ApiUrls.TRIBE_REMOVE_SHARED_ITEM;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    String responseLog = "onResponse: " + myJson.toString();
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // No payload is read from a successful reply; onSuccess gets null.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","数据异常！");
                }
            }
        });
    }

    /**
     * Posts the tribe id to TRIBE_DISSOLVE and reports only success or failure. An empty tid is
     * left out, so the request still goes out with the base parameters alone.
     */
    public static void dissolveTribe(String tid, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String url = ApiUrls.TRIBE_DISSOLVE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    String responseLog = "onResponse: " + myJson;
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // null matches the Void callback; nothing from resultData is read.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","数据异常！");
                }
            }
        });
    }

    /**
     * Same request shape as checkUploadedFavorite but against TRIBE_FILE_EXISTS, with the full
     * reply mapped to TeamFileIsExist; this reply path also leaves the progress dialog open.
     */
    public static void checkFileExists(String fileHash, final ServerApi.ResultCallback<TeamFileIsExist> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(fileHash)) {
            appendValue(body, false, "file_hash", fileHash);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_FILE_EXISTS;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // Gson maps the whole envelope, so the bean sees code and msg next to
                        // whatever result fields it declares.
                        TeamFileIsExist resultEntity = new Gson().fromJson(myJson.toString(), TeamFileIsExist.class);
                        callback.onSuccess(resultEntity);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Accepts a tribe invitation for the signed-in user. Only tid is added to the base parameters,
     * and the reply is reduced to success (null) or the server's code and msg.
     */
    public static void acceptInvite(String tid, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String requestLog = "tribeAcceptInvite: " + body.toString();

        // The body goes to TRIBE_ACCEPT_INVITE; the progress dialog is closed as soon as any reply
        // arrives.
        final String url = ApiUrls.TRIBE_ACCEPT_INVITE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Leaves the tribe named by tid. Request and reply handling match acceptInvite apart from the
     * endpoint.
     */
    public static void quitTribe(String tid, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_QUIT;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Reports the tribe named by tid. It follows the same tid-only body and Void reply pattern as
     * quitTribe, against TRIBE_REPORT.
     */
    public static void reportTribe(String tid, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = ApiUrls.TRIBE_REPORT;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Fetches tribe data but hands the caller the whole decrypted reply as text. This is for code
     * that parses the reply itself; the success check on code still runs first.
     */
    public static void getTribeRaw(String tid, final ServerApi.ResultCallback<String> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String url = ApiUrls.TRIBE_RAW;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // fastjson re-serializes the parsed object, so the string passed on can
                        // differ in key order or spacing from the raw decrypted text.
                        callback.onSuccess(myJson.toString());
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Switches join approval on or off. It posts to TRIBE_UPDATE, the same endpoint as
     * updateTribe, but carries only tid and join_approval besides the base parameters.
     */
    public static void setJoinApproval(String tid, boolean enable, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }
        // true sends "join_approval=1" and false sends "join_approval=0"; both values are plain
        // digits, so they are appended without encoding.
        appendRawValue(body, false, "join_approval", enable ? "1" : "0");

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_UPDATE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Posts one tribe message with its optional file and session details. Each String field is
     * left out when empty, while the int digest is always sent. The identity prefix is
     * hand-written as in queryEssenceFiles, so cxuserid keeps first=true.
     */
    public static void sendTribeMessage(String tid, String content, String source, String type, String msgId, String fileUrl, String fileName, String fileSize, String thumbnail, String sessionId, String sessionType, String fileHash, int digest, String filelist, String msgtime, String msgUser, final ServerApi.ResultCallback<Void> callback) {
        //请求参数
        StringBuilder body = new StringBuilder();
        appendValue(body, true, "cxuserid", UserPrefs.getId());
        appendValue(body, false, "accid", UserPrefs.getAccount());
        appendValue(body, false, "current_version", AccountApi.getVersionName(BaseApplication.getAppContext()));
        appendValue(body, false, "cx_username", UserCache.getAccount());
        appendValue(body, false, "cx_usertoken", UserPrefs.getToken());
        // digest sits right after the identity pairs, ahead of tid; with digest 0 the body still
        // contains "&digest=0".
        appendValue(body, false, "digest", digest);

        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }
        if (!TextUtils.isEmpty(content)) {
            appendValue(body, false, "content", content);
        }
        if (!TextUtils.isEmpty(source)) {
            appendValue(body, false, "source", source);
        }
        if (!TextUtils.isEmpty(type)) {
            appendValue(body, false, "type", type);
        }
        if (!TextUtils.isEmpty(msgId)) {
            // Java parameter names map to lower-case wire keys: msgId goes out as "msgid", fileUrl
            // as "fileurl", sessionId as "sessionid" and sessionType as "sessiontype", while
            // fileHash becomes "file_hash".
            appendValue(body, false, "msgid", msgId);
        }
        if (!TextUtils.isEmpty(fileUrl)) {
            appendValue(body, false, "fileurl", fileUrl);
        }
        if (!TextUtils.isEmpty(fileName)) {
            appendValue(body, false, "filename", fileName);
        }
        if (!TextUtils.isEmpty(fileSize)) {
            appendValue(body, false, "filesize", fileSize);
        }
        if (!TextUtils.isEmpty(thumbnail)) {
            appendValue(body, false, "thumbnail", thumbnail);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            appendValue(body, false, "sessionid", sessionId);
        }
        if (!TextUtils.isEmpty(sessionType)) {
            appendValue(body, false, "sessiontype", sessionType);
        }
        if (!TextUtils.isEmpty(fileHash)) {
            appendValue(body, false, "file_hash", fileHash);
        }
        // filelist is URL-encoded as one value, so any list syntax inside it travels escaped, e.g.
        // "[" becomes "%5B".
        if (!TextUtils.isEmpty(filelist)) {
            appendValue(body, false, "filelist", filelist);
        }
        if (!TextUtils.isEmpty(msgtime)) {
            // msgtime and msgUser go through appendRawValue and travel unencoded, unlike every
            // other optional field of this request.
            appendRawValue(body, false, "msgtime", msgtime);
        }
        if (!TextUtils.isEmpty(msgUser)) {
            appendRawValue(body, false, "msguser", msgUser);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_SEND_MESSAGE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    String responseLog = "onResponse: " + myJson.toString();
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // Only success or failure is reported; nothing from the reply body is
                        // kept.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1","数据异常！");
                }
            }
        });

    }

    /**
     * Fetches the list of tribe types using only the base parameters. The request goes through
     * executeMetadata, not execute, and the full reply maps to TribeTypeBean.
     */
    public static void getTribeTypes(final ServerApi.ResultCallback<TribeTypeBean> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String url = ApiUrls.TRIBE_TYPES;
        // executeMetadata is the same NimHttpClient entry point used by searchTribes,
        // getHeatRanking and the quiet branch of loadTribeData.
        NimHttpClient.getInstance().executeMetadata(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TribeTypeBean tribeTypeBean = new Gson().fromJson(myJson.toString(), TribeTypeBean.class);
                        callback.onSuccess(tribeTypeBean);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });

    }

    /**
     * Queries the binding between an id and a tribe. Both values are appended without an emptiness
     * check, so neither may be null. On success the callback receives the server's msg text rather
     * than a data object, and the progress dialog is left untouched.
     */
    public static void queryTribeBinding(String id, String tid, final ServerApi.ResultCallback<String> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        appendValue(body, false, "id", id);
        appendValue(body, false, "tid", tid);

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String url = ApiUrls.TRIBE_BINDING;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // errorMsg goes to onSuccess here: on a success code the msg field itself
                        // is the result handed back.
                        callback.onSuccess(errorMsg);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Fetches a TeamOssTokenEntity using the base parameters only. The full reply is mapped by
     * Gson, and no progress dialog is closed on this path.
     */
    public static void getOssToken(final ServerApi.ResultCallback<TeamOssTokenEntity> callback) {

        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_OSS_TOKEN;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TeamOssTokenEntity ossTokenEntity = new Gson().fromJson(myJson.toString(), TeamOssTokenEntity.class);
                        callback.onSuccess(ossTokenEntity);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    public static void getTribeList(String keyword, int page, final ServerApi.ResultCallback<TribeListBean> callback) {
        // Passes cid -1, so the discovery request carries just keyword and page.
        searchTribes(keyword, page, -1, callback);
    }

    /**
     * Tribe discovery request.
     *
     * @param cid sent only when positive or -2; -1 leaves it out
     */
    public static void searchTribes(String keyword, int page, int cid, final ServerApi.ResultCallback<TribeListBean> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(keyword)) {
            appendValue(body, false, "keyword", keyword);
        }
        appendValue(body, false, "page", page);
        // Worked cases: cid 3 gives "&cid=3", cid -2 gives "&cid=-2", and cid 0 or -1 adds
        // nothing.
        if (cid > 0 || cid == -2) {
            appendValue(body, false, "cid", cid);
        }

        String encryptBody = null;
        try {
            // TribeLevelSchema.appendSchemaParam receives the endpoint and the plain body, and its
            // returned string is what goes to RequestSigner.sign. Anything it adds is therefore
            // part of the signed input.
            encryptBody = RequestSigner.sign(TribeLevelSchema.appendSchemaParam(ApiUrls.TRIBE_SEARCH, body.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_SEARCH;
        NimHttpClient.getInstance().executeMetadata(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                // Only this method inspects transport state before decrypting. An exception, any
                // status other than 200 or an empty response fails at once with code "HTTP_" plus
                // the status, e.g. status 503 gives "HTTP_503".
                if (exception != null || code != 200 || TextUtils.isEmpty(response)) {
                    // Records a transport-failure event with LoadDiagnostics.nowRealtime() before
                    // reporting, so load diagnostics can tell it apart from a parse failure.
                    LoadDiagnostics.record("tribe.transport.failure", LoadDiagnostics.nowRealtime(), 0);
                    String failureLog = "Tribe HTTP failure status=" + code + " type=" + (exception == null ? "empty_response" : exception.getClass().getSimpleName());
                    // The message is a fixed tribe-specific text; the status code is visible only
                    // through the "HTTP_" code.
                    callback.onFailed("HTTP_" + code, "部落请求未完成，请重试");
                    return;
                }
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TribeListBean tribeListBean = new Gson().fromJson(myJson.toString(), TribeListBean.class);
                        callback.onSuccess(tribeListBean);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    // A parse or mapping failure records its own event name and reports "-1" with
                    // a tribe-specific message; no stack trace is printed here, unlike the other
                    // methods.
                    LoadDiagnostics.record("tribe.parse.failure", LoadDiagnostics.nowRealtime(), 0);
                    String invalidLog = "Tribe response invalid: " + e.getClass().getSimpleName();
                    callback.onFailed("-1", "部落返回数据异常，请重试");
                }
            }
        });
    }

    /**
     * Fetches one page of the heat ranking. The body gets page plus the schema parameter from
     * TribeLevelSchema, it is sent through executeMetadata, and the full reply maps to
     * TribeHeatRankingBean.
     */
    public static void getHeatRanking(int page, final ServerApi.ResultCallback<TribeHeatRankingBean> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        appendValue(body, false, "page", page);

        String encryptBody = null;
        try {
            // As in searchTribes, the schema step runs on the plain body before signing, with this
            // endpoint as its key.
            encryptBody = RequestSigner.sign(TribeLevelSchema.appendSchemaParam(ApiUrls.TRIBE_HEAT_RANKING, body.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = ApiUrls.TRIBE_HEAT_RANKING;
        NimHttpClient.getInstance().executeMetadata(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TribeHeatRankingBean tribeHeatRankingBean = new Gson().fromJson(myJson.toString(), TribeHeatRankingBean.class);
                        callback.onSuccess(tribeHeatRankingBean);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Creates a tribe and returns its new tid. cid is always sent, while name, icon, intro,
     * province and city are sent only when non-empty.
     */
    public static void createTribe(int cid, String name, String icon, String intro, String province, String city, final ServerApi.ResultCallback<String> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        appendValue(body, false, "cid", cid);
        if (!TextUtils.isEmpty(name)) {
            appendValue(body, false, "name", name);
        }
        if (!TextUtils.isEmpty(icon)) {
            appendValue(body, false, "icon", icon);
        }
        if (!TextUtils.isEmpty(intro)) {
            appendValue(body, false, "intro", intro);
        }
        if (!TextUtils.isEmpty(province)) {
            appendValue(body, false, "province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            appendValue(body, false, "city", city);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_CREATE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // The new id is read from resultData.tid. A reply with a success code but
                        // no resultData object calls onSuccess with null, so callers must handle a
                        // null tid.
                        JSONObject resultData = myJson.getJSONObject("resultData");
                        String tid = null;
                        if (resultData != null) {
                            tid = resultData.getString("tid");
                        }
                        callback.onSuccess(tid);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Applies to join a tribe. tid, joinType and message are each left out when empty, and the
     * text of message goes out under the key "msg".
     */
    public static void applyJoinTribe(String tid, String joinType, String message, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }
        if (!TextUtils.isEmpty(joinType)) {
            appendValue(body, false, "join_type", joinType);
        }
        if (!TextUtils.isEmpty(message)) {
            appendValue(body, false, "msg", message);
        }


        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String url = ApiUrls.TRIBE_APPLY_JOIN;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // Success carries no data; onSuccess gets null.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }


    /**
     * Loads a tribe's details as TribeDataBean. isShowLoading selects three things together: how
     * the identity prefix is built, whether the reply closes the progress dialog, and whether
     * execute or executeMetadata sends the request.
     */
    public static void loadTribeData(String tid, boolean isShowLoading, final ServerApi.ResultCallback<TribeDataBean> callback) {
        StringBuilder body;

        if (isShowLoading){
            // The loading path shares buildBaseParams with the other request methods.
            body = MomentsApi.INSTANCE.buildBaseParams();
        }else {
            // The quiet path writes the identity by hand: cx_username repeats the stored account,
            // and current_version is a fixed literal instead of AccountApi.getVersionName.
            body = new StringBuilder();
            // The first pair has no "&" and each later literal carries its own, so the body ends
            // in the same shape as the other branch and tid can follow with first=false.
            body.append("cxuserid=" + URLEncoder.encode(UserPrefs.getId()));
            body.append("&accid=" + URLEncoder.encode(UserPrefs.getAccount()));
            body.append("&cx_username=" + URLEncoder.encode(UserPrefs.getAccount()));
            body.append("&current_version=" + URLEncoder.encode("1.0.12"));
            body.append("&cx_usertoken=" + URLEncoder.encode(UserPrefs.getToken()));
        }
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }

        String encryptBody = null;
        try {
            // Both branches pass through TribeLevelSchema.appendSchemaParam keyed on TRIBE_DATA
            // before signing.
            encryptBody = RequestSigner.sign(TribeLevelSchema.appendSchemaParam(ApiUrls.TRIBE_DATA, body.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One callback object serves both send paths, so the reply handling is identical whichever
        // transport is chosen.
        NimHttpClient.NimHttpCallback httpCallback = new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // isShowLoading is read inside the anonymous class, which Java permits because the
                // parameter is never reassigned. A quiet load therefore leaves any open dialog
                // alone.
                if (isShowLoading) {
                    DialogMaker.dismissProgressDialog();
                }
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TribeDataBean tribeBean = new Gson().fromJson(myJson.toString(), TribeDataBean.class);
                        callback.onSuccess(tribeBean);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        };
        // true uses execute and false uses executeMetadata, the same split as the prefix choice
        // above.
        if (isShowLoading){
            NimHttpClient.getInstance().execute(ApiUrls.TRIBE_DATA, encryptBody, httpCallback);
        }else {
            NimHttpClient.getInstance().executeMetadata(ApiUrls.TRIBE_DATA, encryptBody, httpCallback);
        }
    }

    /**
     * Updates a tribe's profile fields through TRIBE_UPDATE. levelid goes out as "cid" only when
     * positive. Name, icon, province and city are dropped when empty, but intro is controlled by
     * isContainIntro alone.
     */
    public static void updateTribe(String tid, int levelid, String name, String icon, String intro, String province, String city, boolean isContainIntro, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }
        if (levelid > 0) {
            appendValue(body, false, "cid", levelid);
        }
        if (!TextUtils.isEmpty(name)) {
            appendValue(body, false, "name", name);
        }
        if (!TextUtils.isEmpty(icon)) {
            appendValue(body, false, "icon", icon);
        }
        // With isContainIntro true, an empty intro is still sent, as "&intro=", and a null intro
        // would throw in URLEncoder; with false, intro is left out whatever its value.
        if (isContainIntro) {
            appendValue(body, false, "intro", intro);
        }
        if (!TextUtils.isEmpty(province)) {
            appendValue(body, false, "province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            appendValue(body, false, "city", city);
        }
        String requestLog = "tribeUpdate: " + body.toString();

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_UPDATE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // The reply closes the dialog and reports only success or failure.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Sets a member's status in a tribe. tid, fromAccid and msg are dropped when empty, status is
     * always sent, and fromAccid keeps its camel-case key on the wire.
     */
    public static void updateMemberStatus(String tid, String fromAccid, int status, String msg, final ServerApi.ResultCallback<Void> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }
        if (!TextUtils.isEmpty(fromAccid)) {
            appendValue(body, false, "fromAccid", fromAccid);
        }
        // An int, so status 0 is still sent as "&status=0".
        appendValue(body, false, "status", status);
        if (!TextUtils.isEmpty(msg)) {
            appendValue(body, false, "msg", msg);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String url = ApiUrls.TRIBE_MEMBER_STATUS;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                //关闭加载框
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Posts a reply to a tribe message. tid and msgId are appended unconditionally and must be
     * non-null, while the sender fields and content are optional. On success the callback gets the
     * server's msg text, as in queryTribeBinding, and no dialog is closed.
     */
    public static void sendTribeReply(String tid, String msgId, String senderAccid, String senderName, String content, final ServerApi.ResultCallback<String> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        appendValue(body, false, "tid", tid);
        appendValue(body, false, "msg_id", msgId);
        if (!TextUtils.isEmpty(senderAccid)) {
            appendValue(body, false, "sender_accid", senderAccid);
        }
        if (!TextUtils.isEmpty(senderName)) {
            appendValue(body, false, "sender_name", senderName);
        }
        if (!TextUtils.isEmpty(content)) {
            appendValue(body, false, "content", content);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_REPLY;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // The msg field of a successful reply is handed back as the result string.
                        callback.onSuccess(errorMsg);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Checks real-name status for the accounts in faccids, sent as one encoded value, and maps the
     * full reply to TribeCheckRealAuthBean.
     */
    public static void checkRealAuth(String faccids, final ServerApi.ResultCallback<TribeCheckRealAuthBean> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(faccids)) {
            appendValue(body, false, "faccids", faccids);
        }
        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = ApiUrls.TRIBE_CHECK_REAL_AUTH;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TribeCheckRealAuthBean tribeCheckRealAuthBean = new Gson().fromJson(myJson.toString(), TribeCheckRealAuthBean.class);
                        callback.onSuccess(tribeCheckRealAuthBean);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Fetches the teams shared between faccid and accid, both taken from the arguments and each
     * left out when empty, and maps the full reply to TeamSameBean.
     */
    public static void getSameTeams(String faccid, String accid, final ServerApi.ResultCallback<TeamSameBean> callback) {
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        if (!TextUtils.isEmpty(faccid)) {
            appendValue(body, false, "faccid", faccid);
        }
        if (!TextUtils.isEmpty(accid)) {
            // This accid comes from the caller, not from UserPrefs, and is appended after whatever
            // buildBaseParams already wrote.
            appendValue(body, false, "accid", accid);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String url = ApiUrls.SAME_TEAMS;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    String responseLog = "onResponse: " + myJson;
                    if (ServerApi.isSuccessCode(errorcode)) {
                        TeamSameBean teamSameBean = new Gson().fromJson(myJson.toString(), TeamSameBean.class);
                        callback.onSuccess(teamSameBean);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Removes accounts from a tribe after they were removed from its group. tid and accids (comma
     * separated) are each dropped when empty, and success carries null.
     */
    public static void kickMembers(String tid, String accids, final ApiUtils.ResultCallback<Void> callback) {
        // Takes ApiUtils.ResultCallback directly, so no wrap is needed; the body follows the usual
        // pattern of base parameters plus optional fields.
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();

        if (!TextUtils.isEmpty(tid)) {
            appendValue(body, false, "tid", tid);
        }
        if (!TextUtils.isEmpty(accids)) {
            appendValue(body, false, "accids", accids);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL is composed here from ApiUrls.BASE_URL and a path string rather than taken from
        // a named ApiUrls constant.
        final String url = ApiUrls.BASE_URL + "tribe/kickMembers";
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // Success carries no data, so onSuccess gets null.
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * createTribe with the proof of a managed avatar upload. avatar_proof is sent only when
     * non-empty (the legacy mode passes the icon URL and a null proof, the managed mode an empty
     * icon and the proof). On success the callback gets the new tid.
     */
    public static void createTribeFull(int cid, String name, String icon, String intro, String province, String city, String avatarProof, final ApiUtils.ResultCallback<String> callback) {
        // Apart from the extra avatar_proof pair and the ApiUtils callback type, the body matches
        // createTribe field for field.
        StringBuilder body = MomentsApi.INSTANCE.buildBaseParams();
        appendValue(body, false, "cid", cid);
        if (!TextUtils.isEmpty(name)) {
            appendValue(body, false, "name", name);
        }
        if (!TextUtils.isEmpty(icon)) {
            appendValue(body, false, "icon", icon);
        }
        if (!TextUtils.isEmpty(intro)) {
            appendValue(body, false, "intro", intro);
        }
        if (!TextUtils.isEmpty(province)) {
            appendValue(body, false, "province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            appendValue(body, false, "city", city);
        }
        // With a null or empty avatarProof the body is identical to the one createTribe builds
        // from the same arguments.
        if (!TextUtils.isEmpty(avatarProof)) {
            appendValue(body, false, "avatar_proof", avatarProof);
        }

        String encryptBody = null;
        try {
            encryptBody = RequestSigner.sign(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = ApiUrls.TRIBE_CREATE;
        NimHttpClient.getInstance().execute(url, encryptBody, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject myJson = JSON.parseObject(ServerApi.decryptResponse(response));
                    String errorcode = myJson.getString("code");
                    String errorMsg = myJson.getString("msg");
                    if (ServerApi.isSuccessCode(errorcode)) {
                        // The new tid is read from resultData exactly as in createTribe; a missing
                        // resultData object yields null.
                        JSONObject resultData = myJson.getJSONObject("resultData");
                        String tid = null;
                        if (resultData != null) {
                            tid = resultData.getString("tid");
                        }
                        callback.onSuccess(tid);
                    } else {
                        callback.onFailed(errorcode, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("-1", "数据异常！");
                }
            }
        });
    }

    /**
     * Many callers hold an ApiUtils.ResultCallback (also under the names MinaApi, ApiHelper and
     * ApiClient); it gets the same answers as the ServerApi.ResultCallback the requests here take.
     */
    private static <T> ServerApi.ResultCallback<T> wrap(final ApiUtils.ResultCallback<T> callback) {
        // The adapter keeps no state of its own: each call forwards its arguments unchanged, so
        // the wrapped callback sees the same codes, "-1" and server codes included, as a ServerApi
        // callback would.
        return new ServerApi.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                callback.onFailed(code, errorMessage);
            }
        };
    }

    /**
     * Overloads from here on keep the parameter lists of the ServerApi versions and differ only in
     * callback type. An ApiUtils.ResultCallback argument selects them, and each one wraps the
     * callback and calls the matching request method.
     */
    public static void getHighlightMsg(String tid, final ApiUtils.ResultCallback<TribeHighlightMsgBean> callback) {
        getHighlightMsg(tid, wrap(callback));
    }

    public static void queryTribeBinding(String id, String tid, final ApiUtils.ResultCallback<String> callback) {
        queryTribeBinding(id, tid, wrap(callback));
    }

    public static void applyJoinTribe(String tid, String joinType, String message, final ApiUtils.ResultCallback<Void> callback) {
        applyJoinTribe(tid, joinType, message, wrap(callback));
    }

    public static void sendTribeReply(String tid, String msgId, String senderAccid, String senderName, String content, final ApiUtils.ResultCallback<String> callback) {
        sendTribeReply(tid, msgId, senderAccid, senderName, content, wrap(callback));
    }

    /**
     * Runs through getTribeInfo and then loadTribeData with isShowLoading true, so the dialog is
     * closed on reply.
     */
    public static void getTribeInfo(String tid, final ApiUtils.ResultCallback<TribeDataBean> callback) {
        getTribeInfo(tid, wrap(callback));
    }

    /**
     * isShowLoading is passed through unchanged, so the quiet branch and executeMetadata stay
     * available to ApiUtils callers.
     */
    public static void loadTribeData(String tid, boolean isShowLoading, final ApiUtils.ResultCallback<TribeDataBean> callback) {
        loadTribeData(tid, isShowLoading, wrap(callback));
    }

    /**
     * All eight request arguments, including isContainIntro, go through unchanged, so the intro
     * rule of updateTribe applies here as well.
     */
    public static void updateTribe(String tid, int levelid, String name, String icon, String intro, String province, String city, boolean isContainIntro, final ApiUtils.ResultCallback<Void> callback) {
        updateTribe(tid, levelid, name, icon, intro, province, city, isContainIntro, wrap(callback));
    }

    public static void getTribeTypes(final ApiUtils.ResultCallback<TribeTypeBean> callback) {
        getTribeTypes(wrap(callback));
    }

    public static void getOtherUserState(String faccid, final ApiUtils.ResultCallback<UserOtherStateEntity> callback) {
        getOtherUserState(faccid, wrap(callback));
    }

    public static void getSameTeams(String faccid, String accid, final ApiUtils.ResultCallback<TeamSameBean> callback) {
        getSameTeams(faccid, accid, wrap(callback));
    }

    /**
     * The signature names ApiClient.ResultCallback in full; the callback is handed to wrap, and
     * the request itself is dissolveTribe's.
     */
    public static void dissolveTribe(String tid, final com.jalrino.talk.ui.account.ApiClient.ResultCallback<Void> callback) {
        dissolveTribe(tid, wrap(callback));
    }

    /**
     * Last adapter; like the others it only wraps the callback and delegates to quitTribe.
     */
    public static void quitTribe(String tid, final ApiUtils.ResultCallback<Void> callback) {
        quitTribe(tid, wrap(callback));
    }

}
