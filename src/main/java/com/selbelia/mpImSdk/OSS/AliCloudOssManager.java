/*
 * Uploads a local file to COS object storage using temporary credentials issued by the server,
 * keeping one service instance and its token in static fields. uploadOSSFile first asks
 * isCacheUsable whether the cached token still has more than the refresh margin left. If it does,
 * put uploads at once. Otherwise requestToken sends an AES-encrypted request and parses the
 * reply's result field into an OssTokenEntity, then cache builds a new service from it before put
 * runs. put starts an asynchronous upload and reports either the URL from buildUrl or an error
 * code through the caller's callback.
 */
package com.selbelia.mpImSdk.OSS;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.ImNet.ImNetCallback;
import com.selbelia.mpImSdk.ImNet.ImRequestManager;
import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;
import com.selbelia.mpImSdk.ImNet.entity.EncryptResponseVo;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Utils.AESUtil;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 腾讯云 COS 对象存储。
 * - 通过服务端下发的临时密钥（STS）初始化 SDK，临时凭证临近过期时重新申请。
 */
public class AliCloudOssManager {

    /**
     * Log tag used for every error logged by the upload and token paths.
     */
    private static final String TAG = "CosUpload";

    /**
     * 距凭证过期还剩 5 分钟时视为过期，提前刷新。
     */
    private static final long REFRESH_SKEW_SECONDS = 5 * 60;

    /**
     * 缓存的 COS 服务实例及对应的临时凭证。
     */
    private static CosXmlSimpleService service;
    /**
     * Set only in cache, together with service, so put's bucket and host belong to the same token
     * the service was built from.
     */
    private static OssTokenEntity cachedToken;

    /**
     * 拼接文件访问地址：{host}/{key}，去除可能的多余斜杠。
     */
    static String buildUrl(String host, String key) {
        // A null host or key becomes an empty string, so the concatenation never contains the text
        // "null".
        String h = host == null ? "" : host;
        String k = key == null ? "" : key;
        // Every trailing slash on the host and every leading slash on the key is stripped, leaving
        // exactly one separator: host "h//" with key "/a.png" gives "h/a.png", and two empty
        // inputs give "/".
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }
        while (k.startsWith("/")) {
            k = k.substring(1);
        }
        return h + "/" + k;
    }

    /**
     * 用服务端下发的临时密钥初始化（或更新）COS SDK。
     */
    private static synchronized void cache(OssTokenEntity entity) {
        // entity and its credentials must be non-null, or this throws. requestToken rejects a
        // token without credentials before the success path reaches cache.
        OssTokenEntity.CredentialsBean cred = entity.getCredentials();
        // 用临时密钥构造静态凭证
        final SessionQCloudCredentials credentials = new SessionQCloudCredentials(
                cred.getTmpSecretId(),
                cred.getTmpSecretKey(),
                cred.getSessionToken(),
                cred.getExpiredTime());
        // Region comes from the token; connections use HTTPS with 15000 ms connect and socket
        // timeouts.
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setRegion(entity.getRegion())
                .isHttps(true)
                .setConnectionTimeout(15000)
                .setSocketTimeout(15000)
                .builder();
        // 通过 provider 返回凭证；refresh 置空（过期前提前失效，由重新 requestToken 获取）
        service = new CosXmlSimpleService(
                ChatManager.Instance().getApplicationContext(),
                config,
                new QCloudCredentialProvider() {
                    // Does nothing, so after expiry the provider keeps handing out the same
                    // credentials. Fresh credentials come only when isCacheUsable fails and
                    // uploadOSSFile requests a new token.
                    @Override
                    public void refresh() {
                        // no-op
                    }

                    @Override
                    public QCloudCredentials getCredentials() {
                        // Returns the credentials captured for this entity; each cache call builds
                        // a new provider and service around new credentials.
                        return credentials;
                    }
                });
        cachedToken = entity;
    }

    /**
     * 缓存可用：已存在且距过期还有安全富余。
     */
    private static synchronized boolean isCacheUsable() {
        if (service == null || cachedToken == null || cachedToken.getCredentials() == null) {
            return false;
        }
        // Milliseconds are divided down to seconds to match expiredTime, which holds UNIX seconds.
        long nowSeconds = System.currentTimeMillis() / 1000;
        // With expiredTime 10000, a current time of 9600 passes (10000 - 300 = 9700 > 9600), but
        // 9800 fails and forces a new token request.
        return cachedToken.getCredentials().getExpiredTime() - REFRESH_SKEW_SECONDS > nowSeconds;
    }

    /**
     * 使用当前临时密钥上传文件，返回可访问 URL（getUrl）。
     */
    private static void put(final String key, String localFilePath, final OssCallBack<String> callBack) {
        // The token is read once, so the success callback builds its URL from this entity even if
        // cache replaces cachedToken during the upload.
        final OssTokenEntity entity = cachedToken;
        try {
            // Targets the token's bucket, with the caller's key as the object key and the local
            // path as the source.
            PutObjectRequest putObjectRequest = new PutObjectRequest(
                    entity.getBucket(), key, localFilePath);

            putObjectRequest.setProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long progress, long max) {
                    String msg = "progress " + progress + "/" + max;
                }
            });

            // Returns without waiting; the outcome reaches callBack only through this listener.
            service.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // The URL is built from the token host and the key, not from anything in the
                    // upload result.
                    String getUrl = buildUrl(entity.getHost(), key);
                    callBack.onSuccess(getUrl);
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                                   CosXmlServiceException serviceException) {
                    // A service error takes priority and passes on COS's own error code; client
                    // errors, and the case with neither exception, use "-1".
                    if (serviceException != null) {
                        Log.e(TAG, "COS 服务端错误 code=" + serviceException.getErrorCode()
                                + ", requestId=" + serviceException.getRequestId());
                        callBack.onFailed(serviceException.getErrorCode(),
                                serviceException.getErrorMessage());
                    } else if (clientException != null) {
                        Log.e(TAG, "COS 客户端错误", clientException);
                        callBack.onFailed("-1", clientException.getMessage());
                    } else {
                        callBack.onFailed("-1", "上传失败");
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or starting the request is reported through callBack as
            // "-1" instead of reaching the caller.
            Log.e(TAG, "发起上传失败", e);
            callBack.onFailed("-1", "发起上传失败");
        }
    }

    /**
     * 向服务端申请上传凭证，取响应中的 result 字段解析为 OssTokenEntity。
     */
    private static void requestToken(final OssCallBack<OssTokenEntity> callBack) {
        try {
            JsonObject bodyJson = new JsonObject();
            bodyJson.addProperty("upoload_type", "image");
            // The request body JSON is encrypted with the API parameter secret before it is sent.
            String bodyJsonEncrypt = AESUtil.encrypt(bodyJson.toString(),
                    ChatManager.Instance().getApiParamSecret());
            // The ciphertext is sent as the value of a single "data" field.
            JsonObject param = new JsonObject();
            param.addProperty("data", bodyJsonEncrypt);

            // 接口固定使用 image 类型申请凭证
            ImRequestManager.instance().getOssToken(ChatManager.Instance().getToken(), param,
                    new ImNetCallback<EncryptResponseVo>() {
                        @Override
                        public void onSuccess(Call<EncryptResponseVo> call, BaseResponseVo responseVo) {
                            try {
                                // 提取外层 JSON 中的 result 字段
                                String outer = JSON.toJSONString(responseVo);
                                // The response object is serialized back to JSON so that its
                                // result field can be read as a string. When result is absent,
                                // optString yields an empty string, which Gson parses to null, and
                                // the check below catches it.
                                String inner = new JSONObject(outer).optString("result");
                                OssTokenEntity entity = new Gson().fromJson(inner, OssTokenEntity.class);
                                // A token without credentials is rejected here, so cache never
                                // receives null credentials from this path.
                                if (entity == null || entity.getCredentials() == null) {
                                    callBack.onFailed("-1", "上传凭证为空");
                                    return;
                                }
                                callBack.onSuccess(entity);
                            } catch (Exception e) {
                                Log.e(TAG, "解析上传凭证失败", e);
                                callBack.onFailed("-1", "上传凭证解析失败");
                            }
                        }

                        @Override
                        public void onError(Call<EncryptResponseVo> call, BaseResponseVo responseVo) {
                            // Uses the server's message when a response body exists, otherwise a
                            // fixed text; the code is always "-1".
                            String msg = responseVo == null ? "获取上传凭证失败" : responseVo.getMessage();
                            callBack.onFailed("-1", msg);
                        }

                        @Override
                        public void onFailure(Call<?> call, Throwable t) {
                            callBack.onFailed("-1", t == null ? "网络异常" : t.getMessage());
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "申请上传凭证异常", e);
            callBack.onFailed("-1", "申请上传凭证异常");
        }
    }

    /**
     * 上传文件到 OSS。凭证缓存可复用则直接上传，否则先向服务端申请临时密钥再上传。
     *
     * @param key      上传到 COS 的对象 key
     * @param filePath 本地文件路径
     * @param callBack 回调
     */
    public static void uploadOSSFile(final String key, final String filePath, final OssCallBack<String> callBack) {
        // The check and the upload are not done under one lock. Two calls that both find the cache
        // stale each request a token, and the later cache call replaces the earlier service.
        if (isCacheUsable()) {
            put(key, filePath, callBack);
            return;
        }
        requestToken(new OssCallBack<OssTokenEntity>() {
            @Override
            public void onSuccess(OssTokenEntity entity) {
                // Must run before put, which reads service and cachedToken.
                cache(entity);
                put(key, filePath, callBack);
            }

            @Override
            public void onFailed(String errorCode, String error) {
                callBack.onFailed(errorCode, error);
            }
        });
    }
}
