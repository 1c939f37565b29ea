/*
 * Builds signed HTTP requests for the friends-circle (moments) endpoints and turns their encrypted
 * JSON replies into result callbacks. Every request method starts from buildCommonParams, which
 * draws the login identity from AppPrefs and the app version from UserApi, then appends its own
 * URL-encoded parameters. It passes the whole string to RequestSigner.sign and sends the signed
 * result through NimHttpClient, as a query string for most endpoints or as a separate argument for
 * addReply and addMoment. Each endpoint has its own private NimHttpCallback class. That class
 * dismisses the progress dialog, decrypts and checks the reply code, maps the body onto an entity,
 * and reports to the caller's ResultCallback.
 */
package com.jalrino.talk.ui.friendscircle.utils

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jalrino.common.baseapp.BaseApplication
import com.jalrino.talk.security.RequestSigner
import com.jalrino.talk.ui.account.ApiUtils
import com.jalrino.talk.ui.account.AppPrefs
import com.jalrino.talk.ui.account.api.UserApi
import com.jalrino.talk.ui.friendscircle.entity.CommentPaginationEntity
import com.jalrino.talk.ui.friendscircle.entity.FirendCircleLikeUnlikeEntity
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleDetailsEntity
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleListEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.OssTokenEntity
import com.jalrino.talk.ui.friendscircle.entity.PostDynamicEntity
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity
import com.netease.nim.uikit.common.http.NimHttpClient
import com.netease.nim.uikit.common.ui.dialog.DialogMaker
import java.net.URLEncoder

/**
 * Stateless apart from the cached fields below, so every request method may be called at any time
 * from any caller. Replies are matched to callers only through the per-request callback object,
 * not through shared state.
 */
object FriendsCircleApi {
    /**
     * Reset together by clearCache. The getters below read AppPrefs directly on every call rather
     * than going through these fields.
     */
    private var cachedCxUserId: String? = null
    private var cachedUserToken: String? = null
    private var cachedAccid: String? = null
    /**
     * Filled lazily by getAppVersion and kept for the life of the process, because clearCache does
     * not touch it.
     */
    private var appVersion: String? = null

    // 清除缓存
    fun clearCache() {
        // appVersion is left alone here, so an app-version value read before clearCache is still
        // sent afterwards.
        cachedCxUserId = null
        cachedUserToken = null
        cachedAccid = null
    }

    /**
     * Emits five parameters in a fixed order and leaves no trailing separator. With account "a1",
     * version "2.0", token "t" and user id "9", the result is
     * cxuserid=9&accid=a1&cx_username=a1&current_version=2.0&cx_usertoken=t. Callers must
     * therefore prefix their own parameters with "&". A fresh StringBuilder is returned on each
     * call, so callers may append to it freely.
     */
    fun buildCommonParams(): StringBuilder {
        val sb = StringBuilder()
        // Each value is encoded on its own, so an '&' or '=' inside a token or id stays part of
        // the value instead of splitting the parameter list. The one-argument URLEncoder.encode
        // uses the platform default charset.
        sb.append("cxuserid").append("=").append(URLEncoder.encode(getCxUserId())).append("&")
            .append("accid").append("=").append(URLEncoder.encode(getAccid())).append("&")
            .append("cx_username").append("=").append(URLEncoder.encode(getUsername())).append("&")
            .append("current_version").append("=").append(URLEncoder.encode(getAppVersion())).append("&")
            .append("cx_usertoken").append("=").append(URLEncoder.encode(getUserToken()))
        return sb
    }

    /**
     * Read from AppPrefs on every call, so a change of account shows up in the next request
     * without calling clearCache.
     */
    fun getAccid(): String? {
        return AppPrefs.getAccount()
    }

    fun getAppVersion(): String? {
        // TextUtils.isEmpty treats both null and "" as empty, so the UserApi lookup runs again on
        // each call until it yields a non-empty version.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = UserApi.getAppVersion(BaseApplication.getAppContext())
        }
        return appVersion
    }

    fun getUsername(): String? {
        // The username is the same value as the accid, so the common parameters carry the account
        // twice, under accid and under cx_username.
        return getAccid()
    }

    fun getUserToken(): String? {
        return AppPrefs.getToken()
    }

    /**
     * Sent as the first common parameter, cxuserid.
     */
    fun getCxUserId(): String? {
        return AppPrefs.getUserId()
    }

    /**
     * 查询朋友圈信息。
     */
    fun getMomentDetail(
        moment_id: String,
        callback: ApiUtils.ResultCallback<FriendsCircleDetailsEntity?>
    ) {
        // Looks up one moment by moment_id. The reply is parsed by MomentDetailCallback, which
        // also removes empty images entries before mapping.
        val sb = buildCommonParams()
        // Needed because buildCommonParams ends without a separator. Without it the value of
        // cx_usertoken would run straight into moment_id.
        sb.append("&")
        sb.append("moment_id")
        sb.append("=")
        sb.append(URLEncoder.encode(moment_id))
        var signParam: String? = null
        try {
            // RequestSigner.sign receives the full plain parameter string. Its return value is
            // then used as the complete query, so the raw parameters are never sent alongside it.
            // A signing exception is caught here and only printed.
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The request goes out as a GET-style URL whose entire query is the signed string.
        val requestUrl = "https://moments.example/moments/apis/v1/viewMoment?" + signParam
        NimHttpClient.getInstance()
            .execute(requestUrl, MomentDetailCallback(callback))
    }

    /**
     * 获取用户最新朋友圈文章和消息列表数据
     */
    fun getLatestMoments(
        to_accid: String,
        callback: ApiUtils.ResultCallback<FriendsCircleListEntity?>
    ) {
        // Requests the latest moments for the account given by to_accid. Its reply is handled by
        // LatestMomentsCallback, which does not strip empty images entries.
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("to_accid")
        sb.append("=")
        sb.append(URLEncoder.encode(to_accid))
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/latestMoment?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, LatestMomentsCallback(callback))
    }

    /**
     * 取消点赞
     */
    fun removeLike(
        likeId: String,
        callback: ApiUtils.ResultCallback<FirendCircleLikeUnlikeEntity?>
    ) {
        // The like is identified under the key "id", not moment_id. So likeId must be the like
        // record's own id, unlike addLike, which takes the moment's id.
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("id")
        sb.append("=")
        sb.append(URLEncoder.encode(likeId))
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/removeLike?" + signParam
        NimHttpClient.getInstance()
            .execute(requestUrl, RemoveLikeCallback(callback))
    }

    /**
     * 查询用户朋友圈列表
     */
    fun getUserMoments(
        to_accid: String?,
        callback: ApiUtils.ResultCallback<FriendsCircleListEntity?>
    ) {
        // Uses the same to_accid key as getLatestMoments but targets the userMoment endpoint. It
        // parses into the same FriendsCircleListEntity type through UserMomentsCallback.
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("to_accid")
        sb.append("=")
        sb.append(URLEncoder.encode(to_accid))
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/userMoment?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, UserMomentsCallback(callback))
    }

    /**
     * 获取朋友圈数据信息列表。
     *
     * @param page 页码，小于0时不传
     */
    fun listMoments(page: Int, callback: ApiUtils.ResultCallback<FriendsCircleListEntity?>) {
        val sb = buildCommonParams()
        // A negative page leaves the parameter out entirely, letting the server choose its
        // default. For example, page = -1 sends only the common parameters, while page = 0 adds
        // "&page=0".
        if (page >= 0) {
            sb.append("&")
            sb.append("page")
            sb.append("=")
            // Appended as a decimal integer. Digits need no URL encoding, so it is written
            // directly.
            sb.append(page)
        }
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/listMoment?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, ListMomentsCallback(callback))
    }

    /**
     * Receives one page of the feed as a plain list; onFail gets the server code as a number (-1
     * when it is not numeric) and its message.
     */
    interface ListCallback {
        fun onSuccess(list: List<MomentsBean>?)
        fun onFail(code: Int, message: String?)
    }

    /**
     * Same request as the entity form; the reply's moments go to [callback].
     */
    fun listMoments(page: Int, callback: ListCallback) {
        listMoments(page, object : ApiUtils.ResultCallback<FriendsCircleListEntity?> {
            override fun onSuccess(t: FriendsCircleListEntity?) {
                callback.onSuccess(t?.resultData?.moments)
            }

            override fun onFailed(code: String?, msg: String?) {
                callback.onFail(code?.toIntOrNull() ?: -1, msg)
            }
        })
    }

    /**
     * 点赞
     */
    fun addLike(moment_id: String, callback: ApiUtils.ResultCallback<FirendCircleLikeUnlikeEntity?>) {
        // Keyed by moment_id. The response entity type is shared with removeLike, and both go
        // through callbacks that map the whole reply envelope.
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("moment_id")
        sb.append("=")
        sb.append(URLEncoder.encode(moment_id))

        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/addLike?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, AddLikeCallback(callback))
    }

    /**
     * 删除朋友圈动态。
     *
     * @param moment_id moment_id
     */

    fun removeMoment(moment_id: String, callback: ApiUtils.ResultCallback<Boolean?>) {
        // The moment is sent under the key "id". The callback reports only true on success and
        // ignores any body content.
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("id")
        sb.append("=")
        sb.append(URLEncoder.encode(moment_id))
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/removeMoment?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, RemoveMomentCallback(callback))
    }

    /**
     * 获取OSS网络存储的签名信息
     */
    fun getOssToken(callback: ApiUtils.ResultCallback<OssTokenEntity?>) {
        // Sends only the common identity parameters. The OSS signing details come back in the
        // reply and are mapped onto OssTokenEntity.
        val sb = buildCommonParams()
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/getOSSToken?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, OssTokenCallback(callback))
    }

    /**
     * 发评论
     *
     * @param content       评论内容
     * @param moment_id     文章标识
     * @param to_user_accid 接收方accid，为空时不传
     */
    fun addReply(
        content: String?, moment_id: String?, to_user_accid: String?,
        callback: ApiUtils.ResultCallback<sendCommentEntity?>
    ) {
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("content")
        sb.append("=")
        // content and moment_id are always appended, even when they are null or empty.
        sb.append(URLEncoder.encode(content ?: ""))
        sb.append("&")
        sb.append("moment_id")
        sb.append("=")
        sb.append(URLEncoder.encode(moment_id ?: ""))
        // The recipient is sent under the key "to_user" and only when to_user_accid is non-empty.
        // For example, a top-level comment with to_user_accid = "" sends just content and
        // moment_id.
        if (!TextUtils.isEmpty(to_user_accid)) {
            sb.append("&")
            sb.append("to_user")
            sb.append("=")
            sb.append(URLEncoder.encode(to_user_accid))
        }
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Unlike the query-string endpoints, the URL here has no '?'. The signed parameters go to
        // the three-argument execute as a separate argument instead of being appended to the URL.
        val requestUrl = "https://moments.example/moments/apis/v1/addReply"
        NimHttpClient.getInstance()
            .execute(requestUrl, signParam, AddReplyCallback(callback))
    }

    /**
     * Publishes a new moment. content and images are each optional and are dropped when null or
     * empty, so a post with both empty carries only the common parameters. As in addReply, the
     * signed string is passed to execute separately from the URL.
     */
    fun addMoment(
        content: String?, images: String, callback: ApiUtils.ResultCallback<PostDynamicEntity?>
    ) {
        val sb = buildCommonParams()
        if (!TextUtils.isEmpty(content)) {
            sb.append("&")
            sb.append("content")
            sb.append("=")
            sb.append(URLEncoder.encode(content))
        }
        if (!TextUtils.isEmpty(images)) {
            sb.append("&")
            sb.append("images")
            sb.append("=")
            // images arrives as a single pre-built string and is URL-encoded as one value. Any
            // separators inside it are therefore escaped and reach the server unchanged after
            // decoding.
            sb.append(URLEncoder.encode(images))
        }
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/addMoment"
        NimHttpClient.getInstance().execute(requestUrl, signParam, PostMomentCallback(callback))
    }

    /**
     * 删除回复
     *
     * @param reply_id 回复id
     */
    fun removeReply(reply_id: String?, callback: ApiUtils.ResultCallback<Boolean?>) {
        // The reply is sent under the key "id", matching the key that removeMoment uses for
        // moments.
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("id")
        sb.append("=")
        sb.append(URLEncoder.encode(reply_id))
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/removeReply?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, RemoveReplyCallback(callback))
    }

    /**
     * 举报动态
     *
     * @param moment_id moment_id
     * @param reasons   申述原因
     * @param content   申述内容
     */
    fun addComplaint(
        moment_id: String, reasons: String, content: String,
        callback: ApiUtils.ResultCallback<Boolean?>
    ) {
        // All three fields are always sent, in the order moment_id, reasons, content. The endpoint
        // path is addComplain.
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("moment_id")
        sb.append("=")
        sb.append(URLEncoder.encode(moment_id))
        sb.append("&")
        sb.append("reasons")
        sb.append("=")
        sb.append(URLEncoder.encode(reasons))
        sb.append("&")
        sb.append("content")
        sb.append("=")
        sb.append(URLEncoder.encode(content))
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/addComplain?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, ComplaintCallback(callback))
    }

    /**
     * 查询评论列表
     *
     * @param page      每次请求取回的当前页数据
     */
    fun listReplies(
        moment_id: String, page: Int,
        callback: ApiUtils.ResultCallback<CommentPaginationEntity?>
    ) {
        val sb = buildCommonParams()
        sb.append("&")
        sb.append("moment_id")
        sb.append("=")
        sb.append(URLEncoder.encode(moment_id))
        sb.append("&")
        sb.append("page")
        sb.append("=")
        // Unlike listMoments, the page is always sent here, including zero and negative values.
        sb.append(page)
        var signParam: String? = null
        try {
            signParam = RequestSigner.sign(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestUrl = "https://moments.example/moments/apis/v1/listReply?" + signParam
        NimHttpClient.getInstance().execute(requestUrl, CommentListCallback(callback))
    }


    /**
     * Maps the detail reply onto FriendsCircleDetailsEntity. Any failure in decrypting, cleaning
     * or parsing ends in onFailed with code "-1". The HTTP statusCode and throwable are not
     * consulted: the outcome depends only on the decrypted body.
     */
    private class MomentDetailCallback(
        private val callback: ApiUtils.ResultCallback<FriendsCircleDetailsEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(
            response: String?,
            statusCode: Int,
            t: Throwable?
        ) {
            // Runs before any parsing, so the progress dialog closes on success, on server error
            // and on a parse exception alike.
            DialogMaker.dismissProgressDialog()
            try {
                var temp = ApiUtils.decryptResponse(response)
                val pattern = "\"images\":,"
                // The pattern contains no regex metacharacters, so it matches the literal text. It
                // deletes every key whose value is missing before the comma, for example turning
                // {"a":1,"images":,"b":2} into {"a":1,"b":2}, so that JSON.parseObject can read
                // the body.
                val result = Regex(pattern).replace(temp, "")
                val json = JSON.parseObject(result)
                val code = json.getString("code")
                val msg = json.getString("msg")
                // The server's "code" field alone decides success. msg is passed through unchanged
                // on failure.
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    // The whole parsed envelope is re-serialised and given to Gson, so
                    // FriendsCircleDetailsEntity is mapped from the top-level object including
                    // code and msg, not from a nested data field.
                    temp = json.toJSONString()
                    val data = Gson().fromJson(
                        temp,
                        FriendsCircleDetailsEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Code "-1" marks a failure raised on the client side, such as a decryption or
                // JSON error, as opposed to a code returned by the server.
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Follows the same steps as MomentDetailCallback, including removing empty images entries, but
     * maps onto FriendsCircleListEntity for listMoments.
     */
    private class ListMomentsCallback(
        private val callback: ApiUtils.ResultCallback<FriendsCircleListEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                var temp = ApiUtils.decryptResponse(response)
                val pattern = "\"images\":,"
                val result = Regex(pattern).replace(temp, "")
                val json = JSON.parseObject(result)
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    temp = json.toJSONString()
                    val data = Gson().fromJson(
                        temp,
                        FriendsCircleListEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Parses the decrypted body directly with no images clean-up, then maps the whole envelope
     * onto OssTokenEntity when the code is successful.
     */
    private class OssTokenCallback(
        private val callback: ApiUtils.ResultCallback<OssTokenEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        OssTokenEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }


    /**
     * Handles getLatestMoments. Because it skips the images clean-up, a body containing an empty
     * images value fails parsing and ends in onFailed("-1", …).
     */
    private class LatestMomentsCallback(
        private val callback: ApiUtils.ResultCallback<FriendsCircleListEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        FriendsCircleListEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Handles getUserMoments with the same steps as LatestMomentsCallback, also without the images
     * clean-up.
     */
    private class UserMomentsCallback(
        private val callback: ApiUtils.ResultCallback<FriendsCircleListEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        FriendsCircleListEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Maps a successful removeLike reply onto FirendCircleLikeUnlikeEntity. A server error code
     * reaches the caller with its own msg.
     */
    private class RemoveLikeCallback(
        private val callback: ApiUtils.ResultCallback<FirendCircleLikeUnlikeEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        FirendCircleLikeUnlikeEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }


    /**
     * Identical handling to RemoveLikeCallback. Keeping a separate class lets the two endpoints
     * diverge later without affecting each other.
     */
    private class AddLikeCallback(
        private val callback: ApiUtils.ResultCallback<FirendCircleLikeUnlikeEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        FirendCircleLikeUnlikeEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Only the code is checked. On success the caller receives the constant true and no body
     * fields are mapped.
     */
    private class RemoveMomentCallback(
        private val callback: ApiUtils.ResultCallback<Boolean?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)
                if (success) {
                    callback.onSuccess(true)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }


    /**
     * Reports addComplaint results as true or onFailed in the same way as RemoveMomentCallback.
     */
    private class ComplaintCallback(
        private val callback: ApiUtils.ResultCallback<Boolean?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    callback.onSuccess(true)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Maps a successful addReply envelope onto sendCommentEntity, so the caller receives the
     * server's view of the comment it just sent.
     */
    private class AddReplyCallback(
        private val callback: ApiUtils.ResultCallback<sendCommentEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        sendCommentEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Handles addMoment replies and maps the whole envelope onto PostDynamicEntity when the code
     * is successful.
     */
    private class PostMomentCallback(
        private val callback: ApiUtils.ResultCallback<PostDynamicEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        PostDynamicEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Reports removeReply results as true or onFailed. The reply body beyond code and msg is
     * ignored.
     */
    private class RemoveReplyCallback(
        private val callback: ApiUtils.ResultCallback<Boolean?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    callback.onSuccess(true)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }

    /**
     * Maps each page returned by listReplies onto CommentPaginationEntity. Each page is a separate
     * request, so no state carries over between pages.
     */
    private class CommentListCallback(
        private val callback: ApiUtils.ResultCallback<CommentPaginationEntity?>
    ) : NimHttpClient.NimHttpCallback {
        override fun onResponse(response: String?, statusCode: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            try {
                val json = JSON.parseObject(ApiUtils.decryptResponse(response))
                val code = json.getString("code")
                val msg = json.getString("msg")
                val success = ApiUtils.isSuccessCode(code)

                if (success) {
                    val data = Gson().fromJson(
                        json.toJSONString(),
                        CommentPaginationEntity::class.java
                    )
                    callback.onSuccess(data)
                } else {
                    callback.onFailed(code, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFailed("-1", "数据异常！")
            }
        }
    }
}
