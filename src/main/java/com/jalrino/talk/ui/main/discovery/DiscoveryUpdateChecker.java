/*
 * Decides, for one process-wide instance, whether the friend-circle and tribe entries show a "new"
 * reminder. For each type it asks the server for the latest cursor, at most once every two
 * minutes. It compares that cursor with a "seen" cursor stored under the current account's keys,
 * saves the resulting has-new flag and sends it to ReminderManager. markSeen moves the stored seen
 * cursor forward and clears the flag. In-memory throttle and cursor state belongs to one account
 * and is cleared when the signed-in account changes.
 */
package com.jalrino.talk.ui.main.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.net.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.account.api.UserApi;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.reminder.ReminderManager;

/**
 * App-level latest-update probe for Discover entry dots.
 */
public final class DiscoveryUpdateChecker {

    public static final int FRIEND_CIRCLE_TYPE = 1;
    public static final int TRIBE_TYPE = 2;

    /**
     * Two minutes, 120000 ms.
     */
    private static final long FETCH_INTERVAL_MS = 2 * 60 * 1000L;
    private static final DiscoveryUpdateChecker INSTANCE = new DiscoveryUpdateChecker();

    /**
     * Arrays are sized 3 so they can be indexed directly by the type values 1 and 2; index 0 is
     * never used.
     */
    private final long[] lastFetchTimes = new long[3];
    private final long[] latestCursors = new long[3];
    private final boolean[] fetchInFlight = new boolean[3];
    /**
     * The account the arrays currently belong to, compared on each call to detect a switch.
     */
    private String accountId;

    private DiscoveryUpdateChecker() {
    }

    public static DiscoveryUpdateChecker getInstance() {
        return INSTANCE;
    }

    public void refreshAll() {
        fetchLatestCursor(FRIEND_CIRCLE_TYPE);
        fetchLatestCursor(TRIBE_TYPE);
    }

    /**
     * Restores both reminders from stored flags without any network call; does nothing while no
     * account is signed in.
     */
    public void loadStoredState() {
        String currentAccountId = currentAccountId();
        if (currentAccountId == null) {
            return;
        }
        resetIfAccountChanged(currentAccountId);
        SharedPreferences preferences = preferences();
        updateReminder(FRIEND_CIRCLE_TYPE, preferences.getBoolean(hasNewKey(currentAccountId, FRIEND_CIRCLE_TYPE), false));
        updateReminder(TRIBE_TYPE, preferences.getBoolean(hasNewKey(currentAccountId, TRIBE_TYPE), false));
    }

    public void markSeen(int type) {
        String currentAccountId = currentAccountId();
        if (currentAccountId == null) {
            return;
        }
        resetIfAccountChanged(currentAccountId);
        SharedPreferences preferences = preferences();
        String key = cursorKey(currentAccountId, type);
        // With no baseline from an earlier fetch there is nothing to mark as seen.
        if (!preferences.contains(key)) {
            return;
        }
        // Taking the larger value means the seen cursor never moves back: stored 50 with latest 40
        // stays 50, while latest 70 stores 70. After an account reset latestCursors is 0, so the
        // stored value is kept.
        long seenCursor = Math.max(preferences.getLong(key, 0L), latestCursors[type]);
        preferences.edit()
                .putLong(key, seenCursor)
                .putBoolean(hasNewKey(currentAccountId, type), false)
                .apply();
        updateReminder(type, false);
    }

    private void fetchLatestCursor(int type) {
        String currentAccountId = currentAccountId();
        if (currentAccountId == null) {
            return;
        }
        resetIfAccountChanged(currentAccountId);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Skips the call if a fetch of this type is still open, or if the last one began less than
        // 120000 ms ago; 0 means never fetched. elapsedRealtime is not affected by wall-clock
        // changes.
        if (fetchInFlight[type]
                || (lastFetchTimes[type] != 0L
                && elapsedRealtime - lastFetchTimes[type] < FETCH_INTERVAL_MS)) {
            return;
        }

        // The time is recorded when the fetch starts, so a failed fetch also blocks retries for
        // two minutes.
        lastFetchTimes[type] = elapsedRealtime;
        fetchInFlight[type] = true;
        try {
            // Each value is URL-encoded before the whole query is signed. Any exception while
            // building or sending lands in the outer catch.
            String params = "cxuserid=" + java.net.URLEncoder.encode(UserSession.getUserId(), "UTF-8")
                    + "&accid=" + java.net.URLEncoder.encode(currentAccountId, "UTF-8")
                    + "&cx_username=" + java.net.URLEncoder.encode(currentAccountId, "UTF-8")
                    + "&current_version=" + java.net.URLEncoder.encode(UserApi.getAppVersion(BaseApplication.getAppContext()), "UTF-8")
                    + "&cx_usertoken=" + java.net.URLEncoder.encode(UserSession.getToken(), "UTF-8");
            String encodedParams = RequestSigner.sign(params);
            String url = type == FRIEND_CIRCLE_TYPE
                    ? "https://moments.chatapp.example/chat-moments/apis/v1/latestVisibleFollowedMoment"
                    : "https://api.chatapp.example/chat/apis/tribe/latestOnlineEvent";
            NimHttpClient.getInstance().execute(url + "?" + encodedParams,
                    (responseBody, statusCode, throwable) -> {
                        // The flag is cleared before any early return, so every response or
                        // failure allows a later fetch.
                        fetchInFlight[type] = false;
                        // A response that arrives after the account changed is dropped, so one
                        // account's cursor is never written under another account's keys.
                        if (!currentAccountId.equals(currentAccountId())
                                || throwable != null || responseBody == null) {
                            return;
                        }
                        try {
                            JSONObject response = JSON.parseObject(ApiUtils.decryptResponse(responseBody));
                            if (response == null || !ApiUtils.isSuccessCode(response.getString("code"))) {
                                return;
                            }
                            JSONObject resultData = response.getJSONObject("resultData");
                            if (resultData == null) return;
                            Long latestCursor = resultData.getLong("cursor");
                            // A missing or negative cursor leaves both the stored state and the
                            // reminder unchanged.
                            if (latestCursor == null || latestCursor < 0L) {
                                return;
                            }
                            latestCursors[type] = latestCursor;
                            SharedPreferences preferences = preferences();
                            String key = cursorKey(currentAccountId, type);
                            // The first cursor seen for an account and type becomes the baseline
                            // with no reminder, so content that existed before the first check is
                            // not flagged.
                            if (!preferences.contains(key)) {
                                preferences.edit()
                                        .putLong(key, latestCursor)
                                        .putBoolean(hasNewKey(currentAccountId, type), false)
                                        .apply();
                                updateReminder(type, false);
                                return;
                            }
                            // With seen 100, a latest cursor of 105 sets the flag and 100 clears
                            // it; the stored seen cursor itself is not changed here.
                            boolean hasNew = latestCursor > preferences.getLong(key, 0L);
                            preferences.edit().putBoolean(hasNewKey(currentAccountId, type), hasNew).apply();
                            updateReminder(type, hasNew);
                        } catch (Exception ignore) {
                        }
                    });
        } catch (Exception exception) {
            // Reached when building or sending the request throws; the in-flight flag is cleared,
            // but the start time stays, so a retry waits out the interval.
            fetchInFlight[type] = false;
        }
    }

    private static SharedPreferences preferences() {
        return BaseApplication.getAppContext()
                .getSharedPreferences("discovery_update_cursor", Context.MODE_PRIVATE);
    }

    private static String currentAccountId() {
        String currentAccountId = UserSession.getAccount();
        return TextUtils.isEmpty(currentAccountId) ? null : currentAccountId;
    }

    /**
     * Keys combine account, type and suffix, so each account keeps its own seen cursor and flag in
     * one preferences file.
     */
    private static String cursorKey(String accountId, int type) {
        return accountId + ":" + type + ":seen";
    }

    private static String hasNewKey(String accountId, int type) {
        return accountId + ":" + type + ":has_new";
    }

    /**
     * On a switch, throttle times, cursors and in-flight flags for both types are cleared and both
     * reminders hidden. Stored preferences are left alone because their keys are per account.
     */
    private void resetIfAccountChanged(String currentAccountId) {
        if (currentAccountId.equals(accountId)) {
            return;
        }
        accountId = currentAccountId;
        for (int type = FRIEND_CIRCLE_TYPE; type <= TRIBE_TYPE; type++) {
            lastFetchTimes[type] = 0L;
            latestCursors[type] = 0L;
            fetchInFlight[type] = false;
        }
        ReminderManager.getInstance().updateFriendCircleNewContent(false);
        ReminderManager.getInstance().updateTribeNewOnline(false);
    }

    private void updateReminder(int type, boolean hasNew) {
        // Any type other than 1 goes to the tribe reminder.
        if (type == FRIEND_CIRCLE_TYPE) {
            ReminderManager.getInstance().updateFriendCircleNewContent(hasNew);
        } else {
            ReminderManager.getInstance().updateTribeNewOnline(hasNew);
        }
    }
}
