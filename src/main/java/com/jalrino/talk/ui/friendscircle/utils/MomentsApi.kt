/*
 * Builds and sends the moments requests. Each public method starts from the shared query string of
 * user fields, appends its own encoded pairs with a leading '&', and passes the whole string to
 * RequestSigner.sign. It then hands the signed text and a matching callback class to
 * NimHttpClient. Most calls put the signed text after '?' in the URL, while addReply and addMoment
 * pass it as a separate argument. User fields are read from UserPrefs on every call, so a login
 * change takes effect on the next request, but appVersion is cached.
 */
package com.jalrino.talk.ui.friendscircle.utils

import android.text.TextUtils
import com.jalrino.common.baseapp.BaseApplication
import com.jalrino.talk.config.RequestSigner
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.api.UserPrefs
import com.jalrino.talk.ui.friendscircle.entity.CommentPaginationEntity
import com.jalrino.talk.ui.friendscircle.entity.FirendCircleLikeUnlikeEntity
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleDetailsEntity
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleListEntity
import com.jalrino.talk.ui.friendscircle.entity.OssTokenEntity
import com.jalrino.talk.ui.friendscircle.entity.PostDynamicEntity
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity
import com.jalrino.talk.ui.account.utils.AccountApi
import com.netease.nim.uikit.common.http.NimHttpClient
import java.net.URLEncoder

/**
 * Holds only the four cache fields below as state. Every method returns Unit, and results reach
 * the caller only through the wrapped ResultCallback.
 */
object MomentsApi {
    private var cachedAccid: String? = null
    private var cachedUserName: String? = null
    private var cachedAppVersion: String? = null
    private var cachedUserId: String? = null
    /**
     * Resets three of the cache fields; cachedAppVersion is left alone, so appVersion keeps its
     * value across this call.
     */
    fun clearCache() {
        cachedUserId = null
        cachedUserName = null
        cachedAccid = null
    }

    /**
     * Common query parameters sent with every request
     */
    fun buildBaseParams(): StringBuilder {
        // The key order is fixed: cxuserid, accid, cx_username, current_version, cx_usertoken.
        // There is no trailing '&', so each caller adds '&' before its own pairs. Example: id 42
        // and account abc give
        // "cxuserid=42&accid=abc&cx_username=abc&current_version=…&cx_usertoken=…".
        val builder = StringBuilder()
        // Every value is URL-encoded before it is joined, so an '&' or '=' inside a token or
        // account name cannot split a pair.
        val userId = URLEncoder.encode(this.userId)
        val accid = URLEncoder.encode(this.accid)
        val userName = URLEncoder.encode(this.userName)
        val version = URLEncoder.encode(this.appVersion)
        val userToken = URLEncoder.encode(this.userToken)
        builder.append("cxuserid").append("=").append(userId).append("&")
        builder.append("accid").append("=").append(accid).append("&")
        builder.append("cx_username").append("=").append(userName).append("&")
        builder.append("current_version").append("=").append(version).append("&")
            .append("cx_usertoken").append("=").append(userToken)
        return builder
    }

    /**
     * Each read of accid, userToken and userId goes to UserPrefs with no caching, so
     * buildBaseParams always uses the values stored at that moment.
     */
    val accid: String?
        get() = UserPrefs.getAccount()

    // The user name sent to the server is the account id
    val userName: String?
        get() = accid
    val userToken: String?
        get() = UserPrefs.getToken()
    val userId: String?
        get() = UserPrefs.getId()
    /**
     * The current_version value comes from AccountApi.getDeviceId on first use and is reused
     * afterwards.
     */
    val appVersion: String?
        get() {
            // TextUtils.isEmpty treats both null and "" as empty, so an empty result from
            // getDeviceId is fetched again on the next read.
            if (TextUtils.isEmpty(cachedAppVersion)) {
                cachedAppVersion = AccountApi.getDeviceId(BaseApplication.getAppContext())
            }
            return cachedAppVersion
        }

    //获取朋友圈列表
    fun listMoments(index: Int, callback: ServerApi.ResultCallback<FriendsCircleListEntity>) {
        val builder = buildBaseParams()
        // A negative index leaves out the page pair; index 0 or higher is sent as is, so index 2
        // appends "&page=2".
        if (index >= 0) {
            builder.append("&").append("page").append("=").append(index)
        }
        var url: String? = null
        try {
            // Signing errors are printed and not rethrown; the request below is sent either way,
            // and the caller hears back only through the callback.
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The signed output is placed after '?' as the complete query string.
        url = "https://circle.app.example/circle-api/apis/v1/listMoment?$url"
        // Paired with ListMomentCallback, which removes empty images values from the reply before
        // parsing.
        NimHttpClient.getInstance().execute(url, ListMomentCallback(callback))
    }

    //获取最新动态列表
    fun getLatestMoments(accid: String, callback: ServerApi.ResultCallback<FriendsCircleListEntity>) {
        val builder = buildBaseParams()
        // The accid argument goes out as to_accid, encoded like the base values.
        builder.append("&").append("to_accid").append("=").append(URLEncoder.encode(accid))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/latestMoment?$url"
        NimHttpClient.getInstance().execute(url, LatestMomentCallback(callback))
    }

    //获取单个用户动态列表
    fun getUserMoments(accid: String?, callback: ServerApi.ResultCallback<FriendsCircleListEntity>) {
        val builder = buildBaseParams()
        builder.append("&").append("to_accid").append("=").append(URLEncoder.encode(accid))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/userMoment?$url"
        // Replies go through UserMomentCallback, which has the same result type as listMoments but
        // does no text cleanup.
        NimHttpClient.getInstance().execute(url, UserMomentCallback(callback))
    }

    //查看朋友状态详情
    fun viewMoment(momentId: String, callback: ServerApi.ResultCallback<FriendsCircleDetailsEntity>) {
        val builder = buildBaseParams()
        // This is the only method whose reply is read as FriendsCircleDetailsEntity;
        // ViewMomentCallback applies the same images cleanup as the list.
        builder.append("&").append("moment_id").append("=")
            .append(URLEncoder.encode(momentId))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/viewMoment?$url"
        NimHttpClient.getInstance().execute(url, ViewMomentCallback(callback))
    }

    //删除朋友圈
    fun removeMoment(momentId: String, callback: ServerApi.ResultCallback<Boolean>) {
        val builder = buildBaseParams()
        // The moment id is sent under the key id, not moment_id as in viewMoment and addLike.
        builder.append("&").append("id").append("=").append(URLEncoder.encode(momentId))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/removeMoment?$url"
        NimHttpClient.getInstance().execute(url, RemoveMomentCallback(callback))
    }

    //回复朋友圈
    fun addReply(
        content: String?, momentId: String?, toUser: String?,
        callback: ServerApi.ResultCallback<sendCommentEntity>
    ) {
        // Pair order is content, then moment_id, then to_user when present.
        val builder = buildBaseParams()
        builder.append("&").append("content").append("=")
            .append(URLEncoder.encode(content))
        builder.append("&").append("moment_id").append("=")
            .append(URLEncoder.encode(momentId))
        // An empty or null toUser omits the to_user pair entirely rather than sending it blank.
        if (!TextUtils.isEmpty(toUser)) {
            builder.append("&").append("to_user").append("=").append(
                URLEncoder.encode(
                    toUser
                )
            )
        }
        // It is named queryParams because, unlike most methods here, the signed text is not joined
        // to the URL.
        var queryParams: String? = null
        try {
            queryParams = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val url = "https://circle.app.example/circle-api/apis/v1/addReply"
        // The three-argument execute receives the bare URL and the signed parameters separately,
        // the same pattern as addMoment.
        NimHttpClient.getInstance()
            .execute(url, queryParams, AddReplyCallback(callback))
    }

    //删除回复
    fun removeReply(id: String?, callback: ServerApi.ResultCallback<Boolean>) {
        val builder = buildBaseParams()
        // Like removeMoment and removeLike, the target goes under the plain key id.
        builder.append("&").append("id").append("=").append(URLEncoder.encode(id))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/removeReply?$url"
        NimHttpClient.getInstance().execute(url, RemoveReplyCallback(callback))
    }

    //删除点赞
    fun removeLike(likeId: String, callback: ServerApi.ResultCallback<FirendCircleLikeUnlikeEntity>) {
        val builder = buildBaseParams()
        // removeLike sends its argument as id, while addLike sends moment_id; both replies map to
        // FirendCircleLikeUnlikeEntity.
        builder.append("&").append("id").append("=").append(URLEncoder.encode(likeId))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/removeLike?$url"
        NimHttpClient.getInstance().execute(url, RemoveLikeCallback(callback))
    }

    //添加点赞
    fun addLike(momentId: String, callback: ServerApi.ResultCallback<FirendCircleLikeUnlikeEntity>) {
        val builder = buildBaseParams()
        builder.append("&").append("moment_id").append("=")
            .append(URLEncoder.encode(momentId))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/addLike?$url"
        NimHttpClient.getInstance().execute(url, AddLikeCallback(callback))
    }

    //朋友圈举报
    fun addComplain(
        momentId: String, reasons: String, content: String,
        callback: ServerApi.ResultCallback<Boolean>
    ) {
        val builder = buildBaseParams()
        // Three pairs go out in a fixed order: moment_id, reasons, content. All three are always
        // sent, even when a string is empty, because there is no emptiness check here.
        builder.append("&").append("moment_id").append("=")
            .append(URLEncoder.encode(momentId)).append("&").append("reasons").append("=")
            .append(URLEncoder.encode(reasons)).append("&").append("content").append("=")
            .append(URLEncoder.encode(content))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/addComplain?$url"
        NimHttpClient.getInstance().execute(url, AddComplainCallback(callback))
    }

    //获取 OSS 凭证
    fun getOssToken(callback: ServerApi.ResultCallback<OssTokenEntity>) {
        // Only the base parameters are signed; this method adds no pairs of its own.
        val builder = buildBaseParams()
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/getOSSToken?$url"
        NimHttpClient.getInstance().execute(url, OssTokenCallback(callback))
    }

    //取得回复列表
    fun listReply(
        momentId: String,
        page: Int,
        callback: ServerApi.ResultCallback<CommentPaginationEntity>
    ) {
        val builder = buildBaseParams()
        // page is always sent, unlike listMoments, where a negative value drops it; page 0 gives
        // "&page=0".
        builder.append("&").append("moment_id").append("=").append(URLEncoder.encode(momentId))
            .append("&").append("page").append("=").append(page)
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/listReply?$url"
        NimHttpClient.getInstance().execute(url, CommentListCallback(callback))
    }

    //follow user
    fun followUser(otherAccid: String?, callback: ServerApi.ResultCallback<Boolean>) {
        val builder = buildBaseParams()
        // followUser and unfollowUser build identical parameters and differ only in endpoint and
        // callback class.
        builder.append("&").append("other_accid").append("=")
            .append(URLEncoder.encode(otherAccid))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/followUser?$url"
        NimHttpClient.getInstance().execute(url, FollowUserCallback(callback))
    }

    //unfollow user
    fun unfollowUser(otherAccid: String?, callback: ServerApi.ResultCallback<Boolean>) {
        val builder = buildBaseParams()
        builder.append("&").append("other_accid").append("=")
            .append(URLEncoder.encode(otherAccid))
        var url: String? = null
        try {
            url = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        url = "https://circle.app.example/circle-api/apis/v1/unfollowUser?$url"
        NimHttpClient.getInstance().execute(url, UnfollowUserCallback(callback))
    }

    //add Moments
    fun addMoment(
        content: String?,
        images: String,
        callback: ServerApi.ResultCallback<PostDynamicEntity>
    ) {
        val builder = buildBaseParams()
        // content and images are each optional: an empty value drops its pair, so a post with only
        // images sends no content key.
        if (!TextUtils.isEmpty(content)) {
            builder.append("&").append("content").append("=")
                .append(URLEncoder.encode(content))
        }
        // images arrives as one string and is encoded as a single value.
        if (!TextUtils.isEmpty(images)) {
            builder.append("&").append("images").append("=")
                .append(URLEncoder.encode(images))
        }
        var queryParams: String? = null
        try {
            queryParams = RequestSigner.sign(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val url = "https://circle.app.example/circle-api/apis/v1/addMoment"
        // Sent the same way as addReply, with the signed text passed separately from the URL.
        NimHttpClient.getInstance()
            .execute(url, queryParams, AddMomentCallback(callback))
    }
}
