/*
 * Posts a sticker-pack state request for the signed-in user and hands the checked reply back on
 * the main thread. syncPacks captures the current account and runs the work on one shared
 * single-thread executor, so requests run one at a time in submission order. The form is built
 * from UserSession, passed through RequestSigner.encrypt and posted, and the reply is decrypted by
 * ApiUtils. The callback gets exactly one of a result object or an error string.
 */
package com.jalrino.talk.ui.sticker;

import android.os.Handler;
import android.os.Looper;

import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.utils.HeaderProvider;
import com.netease.nim.uikit.common.http.HttpClientWrapper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sends full-sync/save sticker-pack requests and parses the responses. */
public final class StickerPackSync {
    public static String getUserApiUrl() {
        return "https://api.chatapp.example/app/apis//" + UserSession.getUserId()
                + "/" + UserSession.getAccount();
    }

    public static String getCurrentAccount() {
        return AccountStore.currentAccount();
    }

    public interface SyncCallback { void onResult(JSONObject result, String error); }

    /**
     * sortUpload chooses the savePackState endpoint and sends revision with pack_keys; otherwise
     * packState is called, with seed_pack_keys added only when keys is non-null.
     */
    public static void syncPacks(boolean sortUpload, long revision, List<String> keys, SyncCallback callback) {
        String account = getCurrentAccount();
        Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            long started = PerformanceLog.now();
            JSONObject result = null; String error;
            try {
                // If the account changed, the job ends here or after encryption with no trace and
                // no callback.
                if (!account.equals(getCurrentAccount())) return;
                String id = UserSession.getUserId(), token = UserSession.getToken();
                // A missing id or token goes down the failure path, so the caller still receives
                // the error string.
                if (id == null || id.isEmpty() || token == null || token.isEmpty()) throw new Exception();
                String form = "id=" + urlEncode(id) + "&cxuserid=" + urlEncode(id)
                        + "&cx_username=" + urlEncode(UserSession.getAccount())
                        + "&cx_usertoken=" + urlEncode(token);
                if (sortUpload) form += "&revision=" + revision + "&pack_keys="
                        + urlEncode(new JSONArray(keys).toString());
                else if (keys != null) form += "&seed_pack_keys=" + urlEncode(new JSONArray(keys).toString());
                String encrypted = RequestSigner.encrypt(form);
                if (!account.equals(getCurrentAccount())) return;
                Map<String, String> headers = new HashMap<>(HeaderProvider.getInstance().getHeaders());
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                HttpClientWrapper.HttpResult response = HttpClientWrapper.post("https://api.chatapp.example/app/apis/expression/" + (sortUpload ? "savePackState" : "packState"), headers, encrypted);
                if (response.e != null || response.code != 200 || response.obj == null) throw new Exception();
                JSONObject envelope = new JSONObject(ApiUtils.decryptResponse((String) response.obj));
                if (!"0".equals(envelope.optString("code"))) throw new Exception();
                JSONObject data = envelope.getJSONObject("resultData");
                // A reply counts only with code "0", complete true, a revision and all three
                // arrays; any miss, or a JSON or network failure, yields the mode's fixed error
                // message with a null result.
                if (!data.optBoolean("complete", false) || !data.has("revision")
                        || data.optJSONArray("catalog") == null
                        || data.optJSONArray("pack_keys") == null
                        || data.optJSONArray("deleted_keys") == null) throw new Exception();
                result = data; error = null;
            } catch (Exception ignored) { error = sortUpload ? "保存失败，已重新同步，请重试" : "同步失败，保留已有表情"; }
            // Failures log a count of 0, while successes log the number of returned pack keys.
            PerformanceLog.recordTrace(result == null ? "sticker.pack.failure" : sortUpload ? "sticker.pack.save" : "sticker.pack.sync", started, result == null ? 0 : result.optJSONArray("pack_keys").length());
            JSONObject finalResult = result; String finalError = error;
            // The account is checked once more on the main thread, so a reply never reaches a
            // session that switched accounts in the meantime.
            handler.post(() -> { if (account.equals(getCurrentAccount())) callback.onResult(finalResult, finalError); });
        });
    }

    /**
     * A null value is encoded as an empty string.
     */
    private static String urlEncode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
}
