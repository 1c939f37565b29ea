/*
 * Fetches the pre-deletion group/tribe preflight. It signs the common request parameters, posts
 * them with a form content type, decrypts the reply and parses its resultData into a
 * DeactivationPreflight. Once the request is sent, every outcome reaches onSuccess: transport
 * errors, parse errors or a non-success code fall back to fromJson(null). onFailed is used only
 * when building or sending the request throws right away.
 */
package com.jalrino.talk.ui.cancelaccount;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.crypto.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi;
import com.jalrino.talk.utils.HeaderProvider;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.util.HashMap;
import java.util.Map;

/** 拉取注销前群/部落移交预检。 */
public final class DeletionPreflight {

    private DeletionPreflight() {
    }

    /** single attempt; network or parse failures are delivered as the result parsed from null */
    public static void run(final ApiUtils.ResultCallback<DeactivationPreflight> callback) {
        try {
            String json = RequestSigner.sign(FriendsCircleApi.INSTANCE.buildCommonParams().toString());
            // The provider's headers are copied into a new map, so adding Content-Type does not
            // change the provider's map.
            Map<String, String> headers = new HashMap<>(HeaderProvider.getInstance().getHeaders());
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            NimHttpClient.getInstance().execute("https://api.chatapp.example/app/apis/user/deletion/preflight",
                    headers, json, (response, code, e) -> {
                        DeactivationPreflight res;
                        try {
                            if (e != null) {
                                // Sends a transport error into the same catch as parse errors, so
                                // both end in the fromJson(null) fallback.
                                throw new IllegalStateException();
                            }
                            JSONObject outer = JSON.parseObject(ApiUtils.decryptResponse(response));
                            JSONObject inner = outer.getJSONObject("resultData");
                            res = DeactivationPreflight.fromJson(inner == null
                                    ? null : inner.toJSONString());
                            // ready only counts when the response code is a success code
                            if (res.ready && !ApiUtils.isSuccessCode(
                                    outer.getString("code"))) {
                                res = DeactivationPreflight.fromJson(null);
                            }
                        } catch (Exception ex) {
                            res = DeactivationPreflight.fromJson(null);
                        }
                        callback.onSuccess(res);
                    });
        } catch (Exception e) {
            // Reached only if signing or starting the request throws, before any response exists.
            callback.onFailed("-1", "暂时无法检查群主身份，请重试");
        }
    }
}
