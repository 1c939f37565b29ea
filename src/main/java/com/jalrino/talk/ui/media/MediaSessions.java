/*
 * Keeps one Session per signed-in identity (user id, IM token and user token generation) and
 * rebuilds it when isValid fails, closing the old BridgeChannel and clearing its MediaCache. The
 * session key is embedded in every media URL built here, so URLs from an earlier key fail
 * isCurrentSession and resolveAccess with SESSION_CHANGED. Access URLs come from an "access"
 * request made through the cache. They are accepted only for the expected asset, revision and
 * READY state.
 */
package com.jalrino.talk.ui.media;

import android.os.Handler;
import android.os.Looper;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.ui.account.AppPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MediaSessions {
    private static final MediaSessions instance = new MediaSessions();
    private Session session;

    static String currentUserId() {
        return readUserId();
    }

    /**
     * A null id or a failing ChatManager both yield the empty string, which obtainSession treats
     * as signed out.
     */
    private static String readUserId() {
        try {
            String value = ChatManager.Instance().getUserId();
            return value == null ? "" : value;
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    public static MediaSessions getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent callers share one session and the old client is closed only
     * once.
     */
    private synchronized Session obtainSession() {
        if (session != null && session.isValid()) {
            return session;
        }
        if (session != null) {
            session.cache.clear();
            session.client.close();
            session = null;
        }
        String userId = readUserId();
        String device = AppPrefs.getImTokenRaw();
        String userToken = AppPrefs.getUserTokenGeneration();
        // The chat user id must equal the stored account and both tokens must be present.
        // Otherwise there is no session, the URL builders return the empty string and getClient
        // returns null.
        if (userId.isEmpty() || !userId.equals(AppPrefs.getAccount()) || device == null || device.isEmpty() || userToken == null || userToken.isEmpty()) {
            return null;
        }
        session = new Session(userId, device, userToken);
        return session;
    }

    public String buildUrlWithScene(int sceneKind, String thirdPartyUserId, String resourceId, long revision, String ext) {
        Session current = obtainSession();
        if (current == null) return "";
        return MediaAssets.buildMediaUrl(current.sessionKey,
                MediaAssets.conversationKey(sceneKind, current.userId, thirdPartyUserId), resourceId, revision, ext);
    }

    /**
     * Same as buildUrlWithScene with scene kind 1.
     */
    public String buildUrl(String thirdPartyUserId, String resourceId, long revision, String ext) {
        Session current = obtainSession();
        if (current == null) return "";
        return MediaAssets.buildMediaUrl(current.sessionKey,
                MediaAssets.conversationKey(1, current.userId, thirdPartyUserId), resourceId, revision, ext);
    }

    public String buildAssetUrl(String assetId, long revision, String ext) {
        Session current = obtainSession();
        if (current == null) return "";
        // Own assets are keyed by the owner hash of the user id rather than a conversation key.
        return MediaAssets.buildMediaUrl(current.sessionKey, MediaAssets.ownerHash(current.userId), assetId, revision, ext);
    }

    public String buildMessageUrl(QueryMessageBean message) {
        Session current = obtainSession();
        if (current == null) return "";
        return AssetKeyResolver.buildAssetKey(current.sessionKey, current.userId, message);
    }

    public boolean isCurrentSession(String url) {
        try {
            Session current = obtainSession();
            // Unparseable URLs count as not current.
            return current != null && current.sessionKey.equals(MediaAssets.parseMediaModel(url).scope);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void resolveAccess(String url, MediaCache.Callback2 callback) {
        try {
            Session current = obtainSession();
            MediaCache.CacheKey key = MediaAssets.parseMediaModel(url);
            if (current == null || !current.sessionKey.equals(key.scope)) {
                callback.onResult(null, "SESSION_CHANGED");
                return;
            }
            current.cache.resolve(key, callback);
        } catch (RuntimeException e) {
            // Unparseable URLs and other runtime failures report MEDIA_UNAVAILABLE.
            callback.onResult(null, "MEDIA_UNAVAILABLE");
        }
    }

    public BridgeChannel getClient() {
        Session current = obtainSession();
        return current == null ? null : current.client;
    }

    private static final class Session implements BridgeChannel.ClientCredentials {
        final String userId, deviceId, secret;
        final String sessionKey;
        final BridgeChannel client;
        final MediaCache cache;

        Session(String userId, String device, String userToken) {
            this.userId = userId;
            this.deviceId = device;
            this.secret = userToken;
            // Derived from the user id and user token only; the device id plays no part in it.
            sessionKey = ScopeDigests.digest(userId, userToken);
            client = new BridgeChannel(this);
            cache = new MediaCache((key, callback) ->
            {
                // Checked again on every load in case the session was replaced after the cache was
                // handed out.
                if (!isValid() || !sessionKey.equals(key.scope)) {
                    callback.onResult(null, "SESSION_CHANGED");
                    return;
                }
                Map<String, String> params = new LinkedHashMap<>();
                params.put("assetId", key.variant);
                // Subjects beginning with "o:" are sent without a conversationId; every other
                // subject is sent as one.
                if (!key.subject.startsWith("o:")) {
                    params.put("conversationId", key.subject);
                }
                client.request("access", params, (object, error) ->
                {
                    // The session may have been replaced while the request was in flight.
                    if (!isValid()) {
                        callback.onResult(null, "SESSION_CHANGED");
                        return;
                    }
                    try {
                        // Missing fields or wrong types throw into the catch below and give
                        // MEDIA_UNAVAILABLE; a server error code is passed through as it is.
                        if (error != null || !key.variant.equals(object.get("assetId").getAsString()) ||
                                key.version != object.get("contentRevision").getAsLong() ||
                                !"READY".equals(object.get("state").getAsString())) {
                            callback.onResult(null, error == null ? "MEDIA_UNAVAILABLE" : error);
                            return;
                        }
                        // expiresAtMs is stored with the URL in the cache.
                        callback.onResult(new MediaCache.CachedUrl(object.get("accessUrl")
                                .getAsString(), object.get("expiresAtMs").getAsLong()), null);
                    } catch (RuntimeException e) {
                        callback.onResult(null, "MEDIA_UNAVAILABLE");
                    }
                });
            }, System::currentTimeMillis, (delay, callback) -> new Handler(Looper.getMainLooper()).postDelayed(callback, delay));
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String authToken() {
            // Once the session is invalid both token getters return null, so a client kept from an
            // old session never obtains the new account's tokens.
            return isValid() ? AppPrefs.getToken() : null;
        }

        @Override
        public String token() {
            return isValid() ? AppPrefs.getImToken() : null;
        }

        @Override
        public boolean isValid() {
            // Passes the stored user id, device and secret, together with the current chat user,
            // account, IM token and token generation, to ScopeDigests.matches.
            return ScopeDigests.matches(userId, currentUserId(), AppPrefs.getAccount(),
                    deviceId, AppPrefs.getImTokenRaw(), secret,
                    AppPrefs.getUserTokenGeneration());
        }
    }
}
