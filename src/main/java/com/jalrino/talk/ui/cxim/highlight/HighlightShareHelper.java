/*
 * Fetches a shareable highlight card from the server and posts it as a custom message to the
 * channel's chat, allowing one request per activity at a time. pendingShareTargets maps each
 * activity to a token for its in-flight request. Reply handlers act only while their token is
 * still current, and a 15-second timer frees the slot if no reply arrives. Weak keys let a
 * finished activity's entry be dropped without an explicit remove.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.ui.chat.TribeHighlight;
import com.jalrino.talk.ui.management.ManagementMessageSender;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class HighlightShareHelper {

    private HighlightShareHelper() {
    }

    private static final Map<Activity, Object> pendingShareTargets = new WeakHashMap<>();

    static Map pendingShares() {
        return pendingShareTargets;
    }

    public static void shareCard(Activity activity, String channelId, int highlightId) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || highlightId <= 0) {
            return;
        }
        // A second share for the same activity is ignored while a request is pending.
        if (pendingShareTargets.containsKey(activity)) {
            return;
        }
        HighlightRequest.SessionSnapshot session = new HighlightRequest.SessionSnapshot();
        if (!session.isValid(activity)) {
            return;
        }
        Object token = new Object();
        pendingShareTargets.put(activity, token);

        JSONObject params = HighlightRequest.buildRequestParams(channelId, highlightId);
        HighlightRequest.sendHighlightRequest(activity, session, "share_card", params, new HighlightRequest.HighlightCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // After the 15-second release, the slot is empty or holds a newer token, so a late
                // reply is always ignored.
                if (pendingShares().get(activity) != token) return;
                pendingShares().remove(activity);
                TribeHighlight shared = TribeHighlight.parse(data.toJSONString());
                // The slot is freed before this check, so even with an invalid session the
                // activity can start another share.
                if (!session.isValid(activity)) return;
                if (shared == null || shared.highlightId != highlightId
                        || !shared.matchesRequest(1, channelId)) {
                    Toast.makeText(activity, "精华卡片不可用，请刷新后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When the sender does not allow this message type for the channel, the method
                // returns without a toast.
                if (!ManagementMessageSender.canSendType(activity,
                        1, channelId, 17)) return;
                try {
                    ManagementMessageSender.getInstance().sendCustomMessage(activity,
                            1, channelId, shared.toJson(),
                            17, "[部落精华] " + shared.title,
                            Collections.emptyList(), false);
                    Toast.makeText(activity, "正在发送到当前部落聊天", Toast.LENGTH_SHORT).show();
                } catch (RuntimeException error) {
                    Toast.makeText(activity, "未能发送，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                if (pendingShares().get(activity) != token) return;
                pendingShares().remove(activity);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
        // Release the pending marker if no response arrives in time
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (pendingShareTargets.get(activity) == token) {
                pendingShareTargets.remove(activity);
            }
        }, 15_000L);
    }
}
