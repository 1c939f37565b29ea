/*
 * Turns each public call method into one asynchronous Retrofit POST. The method supplies a fixed
 * endpoint name, post enqueues the request, and the enqueue callback unpacks the reply before one
 * of the ImNetCallback methods runs. Gson, through the nested GsonConverters, maps the outer wire
 * JSON to and from objects, while fastjson parses the decrypted inner reply. The single shared
 * instance is built lazily on first use from ChatManager's address, but the AES secret is read
 * from ChatManager again on every reply. Callers must encrypt the params themselves, because the
 * request body is sent exactly as given.
 */
package com.selbelia.mpImSdk.ImNet;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Utils.AESUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * HTTP client of the IM server (ChatManager.ImNetAddress). Every call is
 * POST {ImNetAddress}/imsdk/{call name} with header "token" (the IM token) and the JSON body
 * {"data": AES(params JSON, ApiParamSecret)} built by the caller. The reply body is
 * {"data": AES(BaseResponseVo JSON, ApiParamSecret)}; code 200 goes to onSuccess, other codes to
 * onError, anything unusable to onFailure.
 */
public class ImRequestManager {
    /**
     * Only this code reaches onSuccess. Any other code the server returns inside a well-formed
     * reply, such as 401 or 500, goes to onError with the parsed reply.
     */
    public static final int CODE_SUCCESS = 200;
    /**
     * Content type stamped on every request body that GsonConverters builds.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * volatile so that the double-checked locking in instance() never hands another thread a
     * reference to a half-built object.
     */
    private static volatile ImRequestManager instance;

    /**
     * Retrofit-generated proxy of ImApi, created once in the constructor and shared by all calls.
     */
    private final ImApi api;

    /**
     * One generic endpoint serves every call. The name fills the path segment, and the relative
     * path has no leading slash, so it resolves under the base URL's own path instead of replacing
     * it.
     */
    interface ImApi {
        @POST("imsdk/{name}")
        Call<EncryptResponseVo> call(@Path("name") String name, @Header("token") String token, @Body JsonObject body);
    }

    private ImRequestManager(String baseUrl) {
        // With these timeouts, a connect stalled past 15 s or a read or write stalled past 20 s
        // ends in onFailure through Retrofit's failure callback.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        api = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(new GsonConverters(new Gson()))
                .build()
                .create(ImApi.class);
    }

    /**
     * The address is read only when the instance is first built. Changing ChatManager.ImNetAddress
     * afterwards has no effect on this client, and ChatManager.Instance() must already be usable
     * at that first call.
     */
    public static ImRequestManager instance() {
        if (instance == null) {
            synchronized (ImRequestManager.class) {
                if (instance == null) {
                    instance = new ImRequestManager(ChatManager.Instance().ImNetAddress);
                }
            }
        }
        return instance;
    }

    /**
     * Runs asynchronously and returns at once; the outcome arrives later on Retrofit's callback
     * executor, never on the calling stack.
     */
    private void post(String name, String token, JsonObject param, final ImNetCallback<EncryptResponseVo> callback) {
        // Retrofit drops a @Header whose value is null, so a null token is sent as an empty value
        // and the "token" header is always present.
        api.call(name, token == null ? "" : token, param).enqueue(new Callback<EncryptResponseVo>() {
            @Override
            public void onResponse(Call<EncryptResponseVo> call, Response<EncryptResponseVo> response) {
                // Retrofit leaves body() null for non-2xx statuses, so this single check also
                // covers HTTP errors.
                EncryptResponseVo body = response.body();
                // Reports a non-2xx status, a missing body and a body without "data" the same way.
                // A 200 reply of {"data":null}, for example, fails with "IM server HTTP 200".
                if (!response.isSuccessful() || body == null || body.getData() == null) {
                    callback.onFailure(call, new IOException("IM server HTTP " + response.code()));
                    return;
                }
                BaseResponseVo result;
                try {
                    // The secret is fetched at reply time, so a secret changed between request and
                    // reply is the one used to decrypt.
                    String plain = AESUtil.decrypt(body.getData(), ChatManager.Instance().getApiParamSecret());
                    result = JSON.parseObject(plain, BaseResponseVo.class);
                } catch (Exception e) {
                    callback.onFailure(call, e);
                    return;
                }
                // Decrypted text that parses to no object yields null here; that case is reported
                // as a failure rather than as a reply with code 0.
                if (result == null) {
                    callback.onFailure(call, new IOException("IM server reply is empty"));
                } else if (result.getCode() == CODE_SUCCESS) {
                    callback.onSuccess(call, result);
                } else {
                    callback.onError(call, result);
                }
            }

            // Covers transport problems such as DNS errors, timeouts and cancellation, as well as
            // any exception the response converter throws while reading the body.
            @Override
            public void onFailure(Call<EncryptResponseVo> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Each public method from here on posts to the endpoint spelled exactly like the method, e.g.
     * "deletFriendRequest" becomes "imsdk/deletFriendRequest". They pass the token and the
     * already-encrypted params through untouched and differ only in that name.
     */
    public void CancelConvMute(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("CancelConvMute", token, param, callback);
    }

    public void CancelConvTop(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("CancelConvTop", token, param, callback);
    }

    public void CancelGroupMute(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("CancelGroupMute", token, param, callback);
    }

    public void CancelManager(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("CancelManager", token, param, callback);
    }

    public void ConvMute(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("ConvMute", token, param, callback);
    }

    public void ConvTop(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("ConvTop", token, param, callback);
    }

    public void DismissGroup(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("DismissGroup", token, param, callback);
    }

    public void GroupMute(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("GroupMute", token, param, callback);
    }

    public void ModifyAlias(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("ModifyAlias", token, param, callback);
    }

    public void ModifyGroupName(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("ModifyGroupName", token, param, callback);
    }

    public void ModifyJoinType(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("ModifyJoinType", token, param, callback);
    }

    public void SetManager(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("SetManager", token, param, callback);
    }

    public void TransferOwner(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("TransferOwner", token, param, callback);
    }

    public void addMember(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("addMember", token, param, callback);
    }

    public void addMemberByScan(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("addMemberByScan", token, param, callback);
    }

    public void agreeAddMember(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("agreeAddMember", token, param, callback);
    }

    public void agreeRequest(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("agreeRequest", token, param, callback);
    }

    public void applyAddMember(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("applyAddMember", token, param, callback);
    }

    public void blockFriend(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("blockFriend", token, param, callback);
    }

    public void cancelJoinByAdmin(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("cancelJoinByAdmin", token, param, callback);
    }

    public void closeGroupApprove(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("closeGroupApprove", token, param, callback);
    }

    public void closeGroupScan(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("closeGroupScan", token, param, callback);
    }

    public void createGroup(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("createGroup", token, param, callback);
    }

    public void deletFriendRequest(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("deletFriendRequest", token, param, callback);
    }

    public void deletGroupRequest(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("deletGroupRequest", token, param, callback);
    }

    public void deleteFriend(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("deleteFriend", token, param, callback);
    }

    public void getBlackList(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getBlackList", token, param, callback);
    }

    public void getFriendInfo(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getFriendInfo", token, param, callback);
    }

    public void getFriendList(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getFriendList", token, param, callback);
    }

    public void getGroupInfo(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getGroupInfo", token, param, callback);
    }

    public void getGroupMemberList(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getGroupMemberList", token, param, callback);
    }

    public void getGroupNotice(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getGroupNotice", token, param, callback);
    }

    public void getMyInfo(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getMyInfo", token, param, callback);
    }

    public void getOssToken(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getOssToken", token, param, callback);
    }

    public void getRequestList(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("getRequestList", token, param, callback);
    }

    public void groupApplyList(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("groupApplyList", token, param, callback);
    }

    public void joinByAdmin(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("joinByAdmin", token, param, callback);
    }

    public void kickoffMember(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("kickoffMember", token, param, callback);
    }

    public void modifyConvExtra(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("modifyConvExtra", token, param, callback);
    }

    public void modifyFriendExtra(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("modifyFriendExtra", token, param, callback);
    }

    public void modifyGroupExtra(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("modifyGroupExtra", token, param, callback);
    }

    public void modifyGroupMemberExtra(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("modifyGroupMemberExtra", token, param, callback);
    }

    public void modifyGroupNotice(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("modifyGroupNotice", token, param, callback);
    }

    public void myApplyInfo(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("myApplyInfo", token, param, callback);
    }

    /**
     * The path is sent in lower case as written, unlike the camel-case names around it.
     */
    public void mygrouplist(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("mygrouplist", token, param, callback);
    }

    public void openGroupApprove(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("openGroupApprove", token, param, callback);
    }

    public void openGroupScan(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("openGroupScan", token, param, callback);
    }

    public void passApproval(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("passApproval", token, param, callback);
    }

    public void quitGroup(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("quitGroup", token, param, callback);
    }

    public void rejectApproval(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("rejectApproval", token, param, callback);
    }

    public void search(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("search", token, param, callback);
    }

    public void sendFriendRequest(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("sendFriendRequest", token, param, callback);
    }

    public void unblockFriend(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("unblockFriend", token, param, callback);
    }

    /**
     * Last of the call methods; a new server call only needs another one-line method like these
     * with its endpoint name.
     */
    public void updateFriendAlias(String token, JsonObject param, ImNetCallback<EncryptResponseVo> callback) {
        post("updateFriendAlias", token, param, callback);
    }

    /**
     * Gson request/response conversion for Retrofit (JSON bodies).
     */
    private static final class GsonConverters extends Converter.Factory {
        /**
         * One Gson instance serves both directions.
         */
        private final Gson gson;

        GsonConverters(Gson gson) {
            this.gson = gson;
        }

        /**
         * Offered for every response type; here the only one is EncryptResponseVo, read as
         * {"data": "..."}.
         */
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return (Converter<ResponseBody, Object>) value -> {
                try {
                    // Streams the body as characters instead of buffering it into a String first.
                    return gson.fromJson(value.charStream(), type);
                } finally {
                    // Closing in finally releases the HTTP connection even when Gson throws on
                    // malformed JSON. That exception then propagates to Retrofit, which delivers
                    // it through onFailure.
                    value.close();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Always encodes the JSON text as UTF-8 bytes, matching the charset that JSON_TYPE
            // declares.
            return (Converter<Object, RequestBody>) value ->
                    RequestBody.create(JSON_TYPE, gson.toJson(value, type).getBytes(StandardCharsets.UTF_8));
        }
    }
}
