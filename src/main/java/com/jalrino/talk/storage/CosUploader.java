/*
 * Uploads local files to COS, keeping one client and one temporary credential per Scene. upload
 * first checks that the cached credential for the scene belongs to the same account and is not
 * close to expiry. If it is not, it fetches a new token over HTTP and blocks on a latch for up to
 * 20 seconds, then stores a new client for that scene. The upload itself is a blocking putObject,
 * and the result is the public URL built from the token's host and a content-derived object key.
 * The three per-scene maps are read and written only under the CosUploader class lock, and every
 * failure yields null rather than an exception.
 */
package com.jalrino.talk.storage;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalrino.common.util.HashUtils;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 腾讯云 COS 上传器：按场景缓存上传服务与临时凭证。
 * <ul>
 *   <li>持有各场景独立的 {@link CosXmlSimpleService}</li>
 *   <li>临时凭证按 (userId|userName|token) 的签名与当前账号对应</li>
 *   <li>凭证临近过期时同步重新获取；获取失败返回 null</li>
 * </ul>
 */
public final class CosUploader {

    private static final String TAG = "CosUploader";

    /**
     * The prefix starts every object key for that scene. The lowercased enum name is sent as the
     * scene parameter when requesting a token.
     */
    public enum Scene {
        AVATAR("userAvatars/"),
        TRIBE_AVATAR("buLuoAvatars/"),
        GROUP_AVATAR("groupAvatars/"),
        MOMENTS("moments/"),
        SQUARE("square/"),
        COLLECT("collect/"),
        MISC("misc/");

        private final String prefix;

        Scene(String prefix) {
            this.prefix = prefix;
        }

        public String prefix() {
            return prefix;
        }
    }

    /**
     * A token counts as expired 300 seconds before its real expiry, so an upload cannot start on a
     * credential that lapses mid-transfer.
     */
    private static final long TOKEN_MARGIN_SECONDS = 5 * 60L;
    private static final long TIMEOUT_SECONDS = 20L;

    /**
     * Written together only by storeSession and read under the class lock, so for any scene the
     * service, token and signature always come from the same fetch.
     */
    private static final Map<Scene, CosXmlSimpleService> services = new EnumMap<>(Scene.class);
    private static final Map<Scene, UploadToken> tokens = new EnumMap<>(Scene.class);
    private static final Map<Scene, String> sessionSignatures = new EnumMap<>(Scene.class);

    private CosUploader() {
    }

    /**
     * Returns the lowercase hex SHA-256, 64 characters, of a fixed prefix plus userId, username
     * and token joined by newlines. A null field is concatenated as the text "null". The signature
     * ties cached credentials to one account.
     */
    private static String computeSignature(String userId, String username, String userToken) {
        try {
            String raw = "https://api.chat.example/im/apis/\n"
                    + userId + "\n"
                    + username + "\n"
                    + userToken;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(raw.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte item : hash) {
                // Masking with 0xFF turns negative bytes into 0..255, so byte -1 prints as "ff"
                // rather than a sign-extended value.
                builder.append(String.format(Locale.ROOT, "%02x", item & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide SHA-256, so this is not an expected path.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Rejects a different account, a missing service or token, or an unusable token. Otherwise it
     * requires expiry minus 300 to exceed now: with expiry 1000, now 650 passes (700 > 650) and
     * now 700 fails.
     */
    private static synchronized boolean isTokenValid(Scene scene, String signature) {
        if (!signature.equals(sessionSignatures.get(scene))) {
            return false;
        }
        UploadToken token = tokens.get(scene);
        if (services.get(scene) == null || token == null || !token.isUsable()) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;
        return token.getCredentials().getExpiredTime() - TOKEN_MARGIN_SECONDS > now;
    }

    /**
     * 使用当前登录账号上传文件。
     */
    public static String uploadFile(Scene scene, String filePath) {
        // Blocks the calling thread for the credential fetch (up to 20 s) and the upload.
        return upload(scene, filePath, getUserId(), getUserName(), getUserToken());
    }

    private static String getUserToken() {
        return UserSession.getToken();
    }

    private static String getUserId() {
        return UserSession.getUserId();
    }

    /**
     * The credential provider always returns the same fixed credentials and its refresh does
     * nothing. A newer token is therefore used only by building a new service here.
     */
    private static synchronized void storeSession(Scene scene, UploadToken token, String signature) {
        UploadToken.Credentials credentials = token.getCredentials();
        SessionQCloudCredentials sessionCredentials = new SessionQCloudCredentials(
                credentials.getTmpSecretId(),
                credentials.getTmpSecretKey(),
                credentials.getSessionToken(),
                credentials.getExpiredTime());

        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setRegion(token.getRegion())
                .isHttps(true)
                .setConnectionTimeout(15000)
                .setSocketTimeout(15000)
                .builder();

        CosXmlSimpleService service = new CosXmlSimpleService(AppApplication.getInstance(),
                config,
                new QCloudCredentialProvider() {
                    @Override
                    public QCloudCredentials getCredentials() {
                        return sessionCredentials;
                    }

                    @Override
                    public void refresh() {
                    }
                });

        services.put(scene, service);
        tokens.put(scene, token);
        sessionSignatures.put(scene, signature);
    }

    private static boolean ensureUploadCredentials(Scene scene,
                                                   String userId,
                                                   String username,
                                                   String userToken) {
        String signature = computeSignature(userId, username, userToken);
        if (isTokenValid(scene, signature)) {
            return true;
        }

        // The one-element array lets the callback hand back its result. countDown before await
        // returns makes that write visible to this thread.
        final UploadToken[] tokenHolder = new UploadToken[1];
        final CountDownLatch latch = new CountDownLatch(1);

        // Null fields are sent as empty strings. The scene is lowercased, for example TRIBE_AVATAR
        // becomes tribe_avatar.
        StringBuilder builder = new StringBuilder();
        builder.append("cxuserid").append("=")
                .append(URLEncoder.encode(nullToEmpty(userId)))
                .append("&").append("cx_username").append("=")
                .append(URLEncoder.encode(nullToEmpty(username)))
                .append("&").append("cx_usertoken").append("=")
                .append(URLEncoder.encode(nullToEmpty(userToken)))
                .append("&").append("scene").append("=")
                .append(URLEncoder.encode(scene.name().toLowerCase(Locale.ROOT)));

        String signed;
        try {
            signed = RequestSigner.encrypt(builder.toString());
        } catch (Exception exception) {
            Log.e(TAG, "加密取凭证请求失败", exception);
            // Returns without sending any request and leaves any cached session untouched.
            return false;
        }

        NimHttpClient.getInstance().execute("https://api.chat.example/im/apis/team/getOssToken?" + signed,
                new NimHttpClient.NimHttpCallback() {
                    @Override
                    public void onResponse(String response, int code, Throwable exception) {
                        try {
                            // Even this early return reaches the finally block, so the waiting
                            // thread wakes at once instead of sitting out the 20-second timeout.
                            if (exception != null || TextUtils.isEmpty(response)) {
                                Log.e(TAG, "取凭证失败 code=" + code, exception);
                                return;
                            }
                            String decrypted = ApiUtils.decryptResponse(response);
                            // A response without resultData leaves tokenHolder null, which is
                            // later treated as a failure.
                            JSON tokenObject = JSON.parseObject(decrypted).getJSONObject("resultData");
                            if (tokenObject != null) {
                                tokenHolder[0] = JSON.parseObject(tokenObject.toJSONString(), UploadToken.class);
                            }
                        } catch (Exception parseException) {
                            Log.e(TAG, "解析凭证失败", parseException);
                        } finally {
                            latch.countDown();
                        }
                    }
                });

        try {
            // After a timeout a late callback may still fill tokenHolder, but nothing reads it.
            if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "取凭证超时");
                return false;
            }
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag that await cleared, so callers higher up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            return false;
        }

        // Null or unusable tokens are never stored, so the previous cached session stays as it
        // was.
        if (tokenHolder[0] == null || !tokenHolder[0].isUsable()) {
            return false;
        }
        storeSession(scene, tokenHolder[0], signature);
        return true;
    }

    /**
     * Returns the object URL, or null when userId or userToken is empty, filePath is empty, no
     * credential can be obtained, the account changed meanwhile, or putObject throws. An empty
     * username is allowed.
     */
    public static String upload(Scene scene, String filePath, String userId, String username, String userToken) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userToken)) {
            return null;
        }
        if (!TextUtils.isEmpty(filePath)) {
            if (!ensureUploadCredentials(scene, userId, username, userToken)) {
                Log.e(TAG, "无可用上传凭证，放弃上传 " + filePath);
                return null;
            }

            final UploadToken token;
            final CosXmlSimpleService service;
            // Rechecks the signature under the lock, because another thread may have stored a
            // session for a different account after ensureUploadCredentials returned. Reading
            // token and service together keeps them from the same store.
            synchronized (CosUploader.class) {
                String signature = computeSignature(userId, username, userToken);
                if (!signature.equals(sessionSignatures.get(scene))) {
                    return null;
                }
                token = tokens.get(scene);
                service = services.get(scene);
            }

            String key = buildObjectKey(scene, filePath, userId);
            try {
                PutObjectRequest request = new PutObjectRequest(token.getBucket(), key, filePath);
                service.putObject(request);
                return joinUrl(token.getHost(), key);
            } catch (Exception exception) {
                Log.e(TAG, "上传失败 key=" + key, exception);
                return null;
            }
        }
        return null;
    }

    /**
     * Starts a new thread per call, so both callback methods run on that worker thread, not the
     * caller's. Every failure is reported with the same generic message.
     */
    public static void uploadAsync(Scene scene, String filePath, UploadCallback callback) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = uploadFile(scene, filePath);
                if (url != null) {
                    callback.onSuccess(url);
                } else {
                    callback.onFailure("上传失败");
                }
            }
        }, "cos-upload");
        worker.start();
    }

    public interface UploadCallback {
        void onSuccess(String url);

        void onFailure(String error);
    }

    /**
     * 使用当前登录账号构建对象键。
     */
    static String buildKey(Scene scene, String filePath) {
        return buildObjectKey(scene, filePath, getUserId());
    }

    /**
     * Builds prefix + uid + "/" + hash + extension, with the hash taken over uid, file name, size
     * and modification time, so the same unchanged file keeps the same key. For uid 42 and
     * Photo.JPG in AVATAR, this gives userAvatars/42/<hash>.jpg. An empty userId becomes "anon".
     */
    private static String buildObjectKey(Scene scene, String filePath, String userId) {
        File file = new File(filePath);
        String uid = nullToEmpty(userId);
        if (TextUtils.isEmpty(uid)) {
            uid = "anon";
        }
        String contentKey = uid + "|" + file.getName() + "|" + file.length() + "|" + file.lastModified();
        int dotIndex = file.getName().lastIndexOf('.');
        String extension = "";
        // A name ending in a dot gets no extension. A leading-dot name such as ".cfg" keeps the
        // whole name as its extension.
        if (dotIndex > -1 && dotIndex < file.getName().length() - 1) {
            extension = file.getName().substring(dotIndex).toLowerCase();
        }
        return scene.prefix() + uid + "/" + HashUtils.hash(contentKey) + extension;
    }

    /**
     * Strips all trailing slashes from host and leading slashes from key, then joins them with
     * exactly one slash. "h//" and "/k" become "h/k", and two nulls give "/".
     */
    static String joinUrl(String host, String key) {
        String normalizedHost = host == null ? "" : host;
        String normalizedKey = key == null ? "" : key;
        while (normalizedHost.endsWith("/")) {
            normalizedHost = normalizedHost.substring(0, normalizedHost.length() - 1);
        }
        while (normalizedKey.startsWith("/")) {
            normalizedKey = normalizedKey.substring(1);
        }
        return normalizedHost + "/" + normalizedKey;
    }

    private static String getUserName() {
        return UserSession.getAccount();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
