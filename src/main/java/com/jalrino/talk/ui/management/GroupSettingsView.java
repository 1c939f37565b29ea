/*
 * Panel that loads a group's settings through ManagementRepository into a GroupSettingsDraft and
 * renders one switch row per draft key, plus save and QR-reset rows. Saving or resetting submits
 * an operation whose key is stored in draft.pendingOperation. submitDraft then queries that key
 * until it succeeds, which triggers a reload, or is rejected, which keeps the edits for retry.
 * Member protection is read from ChatManager group info and saved on its own through GroupApi. The
 * callbacks share requestToken to drop stale results, and busy and protectionSaving to lock
 * controls, and saveState with the constructor carry the draft across recreation.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.GroupApi;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 群设置面板：权限开关、保存设置、重置二维码与成员保护模式。 */
public final class GroupSettingsView extends LinearLayout {
    private final Activity activity;
    private final ManagementRepository repository;
    private final String groupId;
    private final String actorId;
    private final TextView statusText;
    private final LinearLayout permissionContainer;
    private final LinearLayout actionContainer;
    /**
     * Null until the first successful load, and set back to null once an operation succeeds.
     */
    private GroupSettingsDraft draft;
    private JSONObject settingsResponse;
    /**
     * Server version from the last load, sent back as expectedVersion; it is 0 when the load
     * returned nothing.
     */
    private long version;
    // Incremented on every new request and on detach; stale callbacks compare against it.
    private int requestToken;
    /**
     * True only after every draft key was read from the server, so the draft is non-null whenever
     * this is set.
     */
    private boolean loaded;
    private boolean busy;
    private boolean groupInfoLoaded;
    private boolean memberProtection;
    private boolean protectionSaving;

    public GroupSettingsView(Activity activity, String groupId, Bundle savedInstanceState) {
        super(activity);
        this.activity = activity;
        this.groupId = groupId;
        this.repository = ManagementRepository.getInstance((Context) activity);
        this.actorId = repository.getActorId();
        setOrientation(VERTICAL);
        statusText = ActivityGuard.createStatusText(activity, "正在加载设置…");
        addView(statusText);
        permissionContainer = SettingsRowFactory.createSection(activity);
        addView(permissionContainer);
        actionContainer = SettingsRowFactory.createSection(activity);
        addView(actionContainer);
        // Restore an unsaved draft only for the same signed-in actor.
        if (savedInstanceState != null && actorId.equals(
                savedInstanceState.getString("group_settings_actor"))) {
            String json = savedInstanceState.getString("group_settings_draft");
            // A draft that fails to parse is dropped, and loadSettings then builds a fresh one
            // from the server.
            if (json != null) {
                try {
                    draft = GroupSettingsDraft.fromJson(json);
                } catch (RuntimeException ignored) {
                }
            }
        }
        loadSettings();
    }

    public void loadSettings() {
        final int token = ++requestToken;
        loaded = false;
        busy = true;
        repository.loadGroupSettings(groupId, (settings, error) -> {
            if (!ActivityGuard.isActive(activity, actorId) || token != requestToken) return;
            busy = false;
            settingsResponse = settings;
            version = settings == null ? 0 : settings.optLong("version");
            JSONObject groupSettings = settings == null ? null
                    : settings.optJSONObject("groupSettings");
            // A missing role reads as -1, and a null response counts as not allowed.
            boolean allowed = settings != null && GroupSettingsDraft.canManage(settings.optBoolean(
                    "enabled"), settings.optInt("role", -1), ActivityGuard.readAccess(settings));
            if (error != null || groupSettings == null || !allowed) {
                loaded = false;
                renderPermissions();
                statusText.setText(error != null ? error
                        : !allowed ? "当前没有群组设置权限" : "设置暂不可用，请重新加载");
                return;
            }
            Map<String, Boolean> values = new LinkedHashMap<>();
            for (String key : GroupSettingsDraft.KEYS) {
                // Every key must be present; since loaded was already cleared above, a partial
                // response leaves only the reload row.
                if (!groupSettings.has(key)) {
                    renderPermissions();
                    statusText.setText("设置资料不完整，请重新加载");
                    return;
                }
                values.put(key, groupSettings.optBoolean(key));
            }
            // Keep a restored draft that has edits or a pending operation.
            if (draft == null || (!draft.hasChanges() && draft.pendingOperation.isEmpty())) {
                draft = new GroupSettingsDraft();
                draft.load(values);
            }
            loaded = true;
            renderPermissions();
            // A pending operation restored from saved state is queried again rather than submitted
            // again.
            if (!draft.pendingOperation.isEmpty()) submitDraft();
            // Passes the current requestToken, which submitDraft may just have incremented, so the
            // group info is tied to the latest request.
            fetchGroupInfo(requestToken);
        });
    }

    private void renderPermissions() {
        permissionContainer.removeAllViews();
        actionContainer.removeAllViews();
        if (draft != null && loaded) {
            // Labels and hints are matched to GroupSettingsDraft.KEYS by index, so both arrays
            // must follow the order of KEYS.
            String[] labels = new String[] {"允许新成员加入", "允许普通成员邀请", "允许普通成员分享二维码",
                    "加入审批", "全员禁言"};
            String[] hints = new String[] {"关闭后暂停所有新增成员，待审批申请保留", "邀请发送卡片，受邀者确认后加入",
                    "关闭后普通成员无法获取、保存或分享；已分享的二维码仍可使用", "开启后需要管理员审核加入申请",
                    "仅限制普通成员，个人禁言仍独立生效"};
            for (int i = 0; i < labels.length; i++) {
                final String key = GroupSettingsDraft.KEYS.get(i);
                View row = activity.getLayoutInflater().inflate(R.layout.item_management_switch,
                        permissionContainer, false);
                ((TextView) row.findViewById(R.id.management_permission_title)).setText(labels[i]);
                ((TextView) row.findViewById(R.id.management_permission_detail)).setText(hints[i]);
                SwitchCompat toggle = row.findViewById(R.id.management_permission_switch);
                toggle.setContentDescription(labels[i]);
                // The switch is set before its listener is attached, so rendering does not count
                // as an edit.
                toggle.setChecked(draft.values.get(key));
                toggle.setEnabled(draft.isEditable(busy || protectionSaving));
                row.setAlpha(draft.isEditable(busy || protectionSaving) ? 1f : 0.55f);
                toggle.setOnCheckedChangeListener((button, checked) -> {
                    draft.set(key, checked);
                    renderActions();
                });
                // Tapping anywhere on the row toggles the switch, which fires its listener.
                row.setOnClickListener(v -> toggle.performClick());
                permissionContainer.addView(row);
            }
        }
        // The protection row appears only after both the settings load and the group info fetch
        // have succeeded.
        if (loaded && groupInfoLoaded) {
            View row = activity.getLayoutInflater().inflate(R.layout.item_management_switch,
                    permissionContainer, false);
            ((TextView) row.findViewById(R.id.management_permission_title)).setText("成员保护模式");
            ((TextView) row.findViewById(R.id.management_permission_detail)).setText("开启后，普通成员无法通过群组添加好友；此项单独即时保存");
            SwitchCompat toggle = row.findViewById(R.id.management_permission_switch);
            toggle.setContentDescription("成员保护模式");
            toggle.setChecked(memberProtection);
            // The row is locked while any operation is pending or a request is running.
            toggle.setEnabled(!busy && !protectionSaving && draft.pendingOperation.isEmpty());
            // Attached after setChecked so re-rendering never triggers a save; a failed save
            // re-renders from memberProtection and reverts the switch.
            toggle.setOnCheckedChangeListener((button, checked) -> setProtection(checked));
            row.setOnClickListener(v -> toggle.performClick());
            permissionContainer.addView(row);
        }
        renderActions();
    }

    private void renderActions() {
        actionContainer.removeAllViews();
        if (!loaded) {
            SettingsRowFactory.addRow(activity, actionContainer, "重新加载", "", R.drawable.ic_im_settings,
                    false, this::loadSettings);
            return;
        }
        boolean hasPending = draft != null && !draft.pendingOperation.isEmpty();
        statusText.setText(busy ? "正在确认操作结果…" : hasPending
                ? "结果待确认，可继续查询；不会重复提交。" : "修改后点击保存。二维码重置会立即使旧二维码失效。");
        // With a pending operation the only action is to query it, so the same change cannot be
        // submitted twice.
        if (hasPending) {
            SettingsRowFactory.addRow(activity, actionContainer, "查询操作结果", "", R.drawable.ic_im_settings,
                    false, this::submitDraft);
            return;
        }
        View save = SettingsRowFactory.addRow(activity, actionContainer, "保存设置",
                draft.hasChanges() ? "有未保存的修改" : "", R.drawable.ic_im_settings, false,
                () -> submitSettings(false));
        save.setEnabled(!busy && !protectionSaving && draft.hasChanges());
        save.setAlpha(save.isEnabled() ? 1f : 0.45f);
        View reset = SettingsRowFactory.addRow(activity, actionContainer, "重置二维码", "已分享的旧二维码将失效",
                R.drawable.ic_im_settings, true, () -> new AlertDialog.Builder(activity)
                        .setTitle("重置二维码？").setMessage("旧二维码将立即失效。重置后请重新获取并分享二维码。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("重置", (dialog, which) -> submitSettings(true)).show());
        // Reset is offered only when there are no unsaved edits, since its request carries no
        // groupSettings.
        reset.setEnabled(!busy && !protectionSaving && !draft.hasChanges());
        reset.setAlpha(reset.isEnabled() ? 1f : 0.45f);
    }

    private void submitSettings(boolean resetQr) {
        if (!isSessionValid() || !loaded || draft == null || !draft.isEditable(busy || protectionSaving)) return;
        try {
            // For example, after a load with version 7, a save sends
            // {"expectedVersion":7,"groupSettings":{...all keys...}}.
            JSONObject body = new JSONObject().put("expectedVersion", version);
            if (!resetQr) {
                JSONObject settings = new JSONObject();
                for (String key : GroupSettingsDraft.KEYS) settings.put(key, draft.values.get(key));
                body.put("groupSettings", settings);
            }
            // The operation key goes into the draft before the first query, so saveState keeps it
            // if the view is recreated mid-request.
            draft.pendingOperation = repository.submitOperation(groupId, resetQr ? "reset_qr" : "group_settings", body);
            submitDraft();
        } catch (RuntimeException | JSONException ignored) {
            statusText.setText("操作未能保存，请重试");
        }
    }

    private void submitDraft() {
        // The busy check stops a second query from starting while one is in flight.
        if (!ActivityGuard.isActive(activity, actorId) || busy || draft == null || draft.pendingOperation.isEmpty()) return;
        busy = true;
        final String key = draft.pendingOperation;
        final int token = ++requestToken;
        renderPermissions();
        repository.queryOperation(key, (response, error) -> {
            // Drops the answer if a newer request or detach changed the token, or if the draft now
            // tracks another operation.
            if (!ActivityGuard.isActive(activity, actorId) || token != requestToken || !key.equals(draft.pendingOperation)) return;
            busy = false;
            if (response != null && "succeeded".equals(response.optString("status"))) {
                // Clearing the draft before reloading makes loadSettings build a new draft from
                // the saved server values.
                draft = null;
                Toast.makeText(activity, "操作已保存", Toast.LENGTH_SHORT).show();
                loadSettings();
                return;
            }
            String status = response == null
                    ? repository.getCachedStatus(key) : response.optString("status", repository.getCachedStatus(key));
            if (draft.isRejected(status)) {
                // A rejected operation clears the pending key but keeps the edited values. Setting
                // loaded false leaves only the reload row, and the next load keeps these changes.
                draft.pendingOperation = "";
                loaded = false;
                renderPermissions();
                JSONArray results = response == null ? null
                        : response.optJSONArray("results");
                JSONObject result = results == null
                        ? null : results.optJSONObject(0);
                // The message prefers the transport error, then the first result's error text,
                // then a generic notice, and always adds the retry hint.
                statusText.setText((error != null ? error : result == null
                        ? "状态或权限已变化，请重新加载" : ManagementRepository.describeError(
                        result.optString("error", "操作未能保存"))) + "。重新加载后可保留当前修改继续保存。");
                return;
            }
            renderPermissions();
            // Any other status leaves the key pending, so the query row stays available.
            statusText.setText(error == null ? "操作结果待确认，请稍后查询" : error);
        });
    }

    private void fetchGroupInfo(final int token) {
        ChatManager.Instance().getGroupInfo(true, groupId, new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onSuccess(GroupDB group, int total) {
                // The results are moved to the UI thread before fields or views are touched.
                activity.runOnUiThread(() -> {
                    if (!ActivityGuard.isActive(activity, actorId)
                            || token != requestToken || group == null) return;
                    groupInfoLoaded = true;
                    memberProtection = TeamDataCache.getInstance().isPMopen(group.getRemoteExt());
                    renderPermissions();
                });
            }
            // On failure groupInfoLoaded stays false, so the protection row stays hidden.
            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void setProtection(boolean enabled) {
        if (!isSessionValid() || busy || protectionSaving || !loaded) return;
        protectionSaving = true;
        renderPermissions();
        // The token is captured without incrementing, so this save does not cancel a settings load
        // in flight; a later request or detach makes its result be ignored.
        final int token = requestToken;
        GroupApi.setMemberProtection(groupId, enabled ? "1" : "0", new GroupApi.Callback<Void>() {
            @Override public void onSuccess(Void data) {
                if (!ActivityGuard.isActive(activity, actorId) || token != requestToken) return;
                memberProtection = enabled;
                protectionSaving = false;
                renderPermissions();
                Toast.makeText(activity, "成员保护设置已保存", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailed(String errorCode, String errorMessage) {
                if (!ActivityGuard.isActive(activity, actorId) || token != requestToken) return;
                protectionSaving = false;
                renderPermissions();
                statusText.setText(errorMessage == null ? "成员保护设置保存失败" : errorMessage);
            }
        });
    }

    private boolean isSessionValid() {
        return ActivityGuard.isActive(activity, actorId) && isAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Invalidates every outstanding callback so none update a detached view.
        requestToken++;
        super.onDetachedFromWindow();
    }

    public boolean hasUnsavedChanges() {
        // Edits that are already submitted and awaiting a result do not count as unsaved.
        return draft != null && draft.hasChanges() && draft.pendingOperation.isEmpty();
    }

    public void saveState(Bundle outState) {
        // The actor is always written so the constructor can refuse a draft saved by another user.
        outState.putString("group_settings_actor", actorId);
        if (draft != null) outState.putString("group_settings_draft", draft.toJson());
    }
}
