/*
 * Drives a discovery-screen entry that shows the logged-in user's RID and opens the profile screen
 * on click. start activates it and runs refresh, which shows cached info at once, asks RidApi
 * whether the feature is enabled and then fetches info. While the entry is active, refresh
 * reschedules itself every REFRESH_MS. A RequestGuard token ties each async reply to the refresh
 * and account that started it, so replies arriving after deactivation, a newer refresh or an
 * account change are dropped.
 */
package com.jalrino.talk.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.member.activity.RidProfileActivity;

public final class RidDiscoveryView {
    private static final long REFRESH_MS = 15000L;

    private final Activity activity;
    private final View view;
    private final TextView ridNumberView;
    private final TextView ridStatusView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RequestGuard guard = new RequestGuard();
    /**
     * Kept as one Runnable instance so that removeCallbacks can cancel exactly the pending
     * refresh.
     */
    private final Runnable refreshTask = this::refresh;
    private boolean active;

    public RidDiscoveryView(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        ridNumberView = view.findViewById(R.id.discovery_rid_number);
        ridStatusView = view.findViewById(R.id.discovery_rid_status);
        view.setOnClickListener(v -> openProfile());
        view.setFocusable(true);
    }

    private void openProfile() {
        if (canOpenProfile()) {
            activity.startActivity(new Intent(activity, RidProfileActivity.class));
        }
    }

    private void refresh() {
        if (!active) {
            return;
        }
        // Cancels any queued refresh, so a direct call does not leave two refresh loops running.
        handler.removeCallbacks(refreshTask);
        String requestId = AppPrefs.getAccount();
        JSONObject cached = RidApi.getCachedInfo();
        // The entry counts as ready only when this account has cached info whose status is not
        // disabled.
        long token = guard.beginRequest(requestId, cached != null
                && !"disabled".equals(cached.getString("rid_status")));
        if (guard.isReady(requestId)) {
            render(cached);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        RidApi.checkEnabled(new RidApi.OptionsCallback() {
            @Override
            public void onUnavailable() {
                if (active && !activity.isFinishing() && guard.matches(token, AppPrefs.getAccount())) {
                    // An unknown enabled state keeps the current visibility and only retries after
                    // REFRESH_MS.
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, REFRESH_MS);
                }
            }

            @Override
            public void onResult(boolean enabled) {
                // completeRequest fails for a stale token or account. On success it records
                // enabled as the guard's ready flag, which isCurrent and canOpenProfile depend on
                // later.
                if (!active || activity.isFinishing() || !guard.completeRequest(token,
                        AppPrefs.getAccount(), enabled)) {
                    return;
                }
                handler.postDelayed(refreshTask, REFRESH_MS);
                if (!enabled) {
                    view.setVisibility(View.GONE);
                    return;
                }
                JSONObject value = RidApi.getCachedInfo();
                if (value != null) {
                    render(value);
                } else {
                    ridNumberView.setText("加载中…");
                    ridStatusView.setVisibility(View.GONE);
                }
                view.setVisibility(View.VISIBLE);
                RidApi.fetchInfo(false, new RidApi.ResponseCallback() {
                    @Override
                    public void success(JSONObject info, String rawText) {
                        if (!isCurrent(token, requestId)) {
                            return;
                        }
                        // A disabled status from the server hides the entry, marks it not ready so
                        // clicks are ignored, and empties the info cache.
                        if ("disabled".equals(info.getString("rid_status"))) {
                            guard.completeRequest(token, requestId, false);
                            view.setVisibility(View.GONE);
                            RidApi.clearCache();
                            return;
                        }
                        render(info);
                    }

                    @Override
                    public void failure(String code, String message) {
                        // A failed fetch replaces the text only when nothing is cached, so
                        // previously rendered data stays visible.
                        if (isCurrent(token, requestId) && RidApi.getCachedInfo() == null) {
                            ridNumberView.setText("状态待更新");
                        }
                    }
                });
            }
        });
    }

    /**
     * Besides the token and account match, the guard must still be ready, so replies are ignored
     * once the entry has been marked disabled.
     */
    private boolean isCurrent(long token, String requestId) {
        return active && !activity.isFinishing() && guard.matches(token, AppPrefs.getAccount())
                && guard.isReady(requestId);
    }

    private boolean canOpenProfile() {
        return active && !activity.isFinishing() && guard.isReady(AppPrefs.getAccount());
    }

    public void deactivate() {
        active = false;
        guard.invalidate();
        // Invalidating the guard makes every outstanding callback's token stale, and clearing the
        // handler drops queued refreshes.
        handler.removeCallbacksAndMessages(null);
    }

    public void start() {
        if (!RidApi.isEnabled()) {
            hide();
            return;
        }
        // Calling start while already active does nothing, so only one refresh loop exists.
        if (!active) {
            active = true;
            refresh();
        }
    }

    public void hide() {
        deactivate();
        view.setVisibility(View.GONE);
    }

    private void render(JSONObject info) {
        String rid = info.getString("rid");
        RidStatus status = RidStatus.fromStateAndClaim(
                info.getString("rid_status"), info.getString("rid_phase"),
                rid, info.getString("rid_claim_status"));
        ridNumberView.setText(status.rid);
        // The badge text is left empty when the status label only repeats the RID number.
        String label = status.rid.equals(status.statusLabel) ? "" : status.statusLabel;
        RidBadgeStyler.applyBadge(ridStatusView, label, status.tone);
        view.setContentDescription("数字域名(RID)，" + status.rid + "，"
                + status.statusLabel + "，查看详情");
    }
}
