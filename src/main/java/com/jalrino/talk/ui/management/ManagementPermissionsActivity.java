/*
 * Edits send permissions in one of four modes taken from the "mode" extra: group-wide send
 * settings ("group"), promoting a member ("promote"), an admin's grants ("admin"), or one member's
 * personal limits (any other value). load fetches the group capabilities and, outside group mode,
 * the member record. It checks that the actor may still perform the action, then seeds an
 * AdminPermissionState draft that the switches and pickers change before render rebuilds the
 * screen. submit turns the draft into an action payload carrying the known version, registers it
 * with the repository and stores the returned operation key in the draft; querySave then asks for
 * that key's result. The draft and its key survive recreation through the saved instance state, so
 * a save already sent is queried again rather than sent twice.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementPermissionsActivity extends BaseActivity {
    /**
     * gid and uid name the group and the target member; mode selects which editor render builds
     * and which action submit sends.
     */
    private String gid, uid, actor, mode;
    private LinearLayout profile, controls, footer;
    private TextView state, save;
    /**
     * busy is true while a save result is being queried, and ready is true only after load has
     * fully succeeded; both gate submit and the save button. allMuted copies the group-wide mute
     * flag from the member response.
     */
    private boolean busy, ready, allMuted;
    /**
     * Incremented by each load and by onDestroy; load callbacks compare their captured token with
     * it and drop stale responses.
     */
    private int generation;
    /**
     * Sent as expectedVersion on submit; the member response replaces the capability value when it
     * carries one.
     */
    private long version;
    private JSONObject cap, groupSettings, member;
    /**
     * Saved state handed to onCreate, read once in initView to restore the draft.
     */
    private Bundle restored;
    /**
     * Holds the pending edits plus the key of any submitted operation; an empty key means nothing
     * is in flight.
     */
    private AdminPermissionState draft;

    /**
     * The repository's current actor is captured at launch, and every later step compares against
     * it through current().
     */
    public static void start(Activity activity, String gid, String uid, String mode) {
        Intent intent = new Intent(activity, ManagementPermissionsActivity.class)
                .putExtra("gid", gid).putExtra("uid", uid).putExtra("mode", mode)
                .putExtra("actor", ManagementRepository.getOrCreate(activity)
                        .getCurrentActor());
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_management_permissions;
    }

    @Override
    public void initPresenter() {
        gid = getIntent().getStringExtra("gid");
        uid = getIntent().getStringExtra("uid");
        actor = getIntent().getStringExtra("actor");
        mode = getIntent().getStringExtra("mode");
    }

    @Override
    public void initView() {
        MyToolbar toolbar = findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        profile = findViewById(R.id.management_permissions_profile);
        controls = findViewById(R.id.management_permissions_controls);
        footer = findViewById(R.id.management_permissions_footer);
        state = findViewById(R.id.management_permissions_state);
        save = findViewById(R.id.management_permissions_save);
        ((TextView) findViewById(R.id.management_permissions_title)).setText(
                "group".equals(mode) ? "发送权限" : "promote".equals(mode)
                ? "设为管理员" : "admin".equals(mode) ? "管理员权限" : "成员权限");
        // A saved draft is reused only when it was saved under the same actor; a malformed
        // serialized draft throws IllegalArgumentException and is dropped, leaving draft null so
        // load builds a fresh one.
        if (restored != null && actor != null
                && actor.equals(restored.getString("actor"))) {
            try {
                String serialized = restored.getString("draft");
                if (serialized != null) {
                    draft = AdminPermissionState.fromProperties(serialized);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        save.setOnClickListener(view -> submit());
        // With a submitted operation still recorded, its result is queried before any reload;
        // ready is still false, so a failed result goes through failed() and offers a reload.
        if (!current()) {
            finish();
        } else if (draft != null && draft.hasOperation()) {
            querySave();
        } else {
            load();
        }
    }

    private void load() {
        if (!current()) return;
        ready = false;
        save.setEnabled(false);
        state.setText("正在加载最新权限…");
        // The token is shared by both nested callbacks; any later load or onDestroy bumps
        // generation so these responses are ignored.
        int token = ++generation;
        ManagementRepository.getOrCreate(this).refreshGroup(gid,
                (value, error) -> {
                    if (!current() || token != generation) return;
                    if (error != null || value == null
                            || !value.optBoolean("enabled")) {
                        failed(error == null ? "当前无法管理此会话" : error);
                        return;
                    }
                    cap = value;
                    version = value.optLong("version");
                    // Group mode needs only the capability object, and the actor must have role 2
                    // with phaseTwoEnabled. A new draft takes its media flags from sendSettings,
                    // each defaulting to true, and slowSeconds defaulting to 0; saveBaseline is
                    // then called on these seeded values.
                    if ("group".equals(mode)) {
                        groupSettings = cap.optJSONObject("sendSettings");
                        boolean admin = cap.optInt("role") == 2;
                        if (!admin || !cap.optBoolean("phaseTwoEnabled")) {
                            failed("当前身份不能更改群发送权限");
                            return;
                        }
                        if (draft == null) {
                            draft = new AdminPermissionState(false);
                            draft.apply(true, media(groupSettings),
                                    Collections.emptySet(), 600L);
                            draft.slowInterval = groupSettings == null ? 0
                                    : groupSettings.optInt("slowSeconds");
                            draft.saveBaseline();
                        }
                        ready = true;
                        render();
                        resumeSave();
                        return;
                    }
                    try {
                        // The member request carries gid and uid; a JSONException while building
                        // it ends in failed() instead of propagating.
                        JSONObject payload = ManagementRepository.singleJson(
                                "gid", gid).put("uid", uid);
                        ManagementRepository.getOrCreate(this).runGroupAction("member",
                                payload, (data, memberError) -> {
                                    if (!current() || token != generation) return;
                                    if (memberError != null || data == null) {
                                        failed(memberError == null
                                                ? "成员资料暂不可用" : memberError);
                                        return;
                                    }
                                    member = data.optJSONObject("member");
                                    groupSettings = data.optJSONObject("sendSettings");
                                    allMuted = data.optBoolean("allMuted");
                                    // Keeps the capability version when the member response has
                                    // none.
                                    version = data.optLong("version", version);
                                    if (member == null) {
                                        failed("成员已离群，请返回刷新列表");
                                        return;
                                    }
                                    // Re-checks, against the current roles, permissions and ban
                                    // state, that the actor may still perform this mode's action:
                                    // set_admin for promote, grant for admin, member_permissions
                                    // otherwise. Promote additionally requires
                                    // adminAssignmentWithPermissions.
                                    if (!AvailableActions.computeAvailableActions(true,
                                            cap.optBoolean("phaseTwoEnabled"),
                                            cap.optInt("role"),
                                            ManagementDialogs.getPermissions(cap),
                                            actor, uid, member.optInt("role"),
                                            member.optBoolean("banned")).contains(
                                            "promote".equals(mode) ? "set_admin"
                                                    : "admin".equals(mode)
                                                    ? "grant" : "member_permissions")
                                            || ("promote".equals(mode)
                                            && !cap.optBoolean("adminAssignmentWithPermissions"))) {
                                        failed("成员身份或你的管理权限已变化，请返回列表重新进入");
                                        return;
                                    }
                                    // The TreeSet keeps the member's current grants sorted and
                                    // free of duplicates.
                                    Set<String> permissions = new TreeSet<>();
                                    JSONArray array = member.optJSONArray("permissions");
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            permissions.add(array.optString(i));
                                        }
                                    }
                                    // A new draft is admin-style in every mode except member,
                                    // seeded from the message flag (default true), the media flags
                                    // and a duration bucket. An existing draft keeps its edits;
                                    // for admin drafts only the logs grant is synced from the
                                    // server, since render shows no switch for it.
                                    if (draft == null) {
                                        draft = new AdminPermissionState(
                                                !"member".equals(mode));
                                        draft.apply(member.optBoolean("allowMessages", true),
                                                media(member.optJSONObject("mediaPermissions")),
                                                permissions, duration(member, cap));
                                    } else if (draft.admin) {
                                        if (permissions.contains("logs")) {
                                            draft.grants.add("logs");
                                        } else {
                                            draft.grants.remove("logs");
                                        }
                                    }
                                    ready = true;
                                    render();
                                    resumeSave();
                                });
                    } catch (JSONException exception) {
                        failed("成员请求无效，请返回重试");
                    }
                });
    }

    /**
     * Maps the member's remaining restriction to the smallest preset that covers it, and either
     * timestamp equal to -1 means permanent. Example: until 1,000,500 ms with server time
     * 1,000,000 ms gives (500 + 999) / 1000 = 1 second, which picks 600. 700 seconds picks 3600,
     * more than 604800 seconds gives -1, and absent or expired limits give 0 and pick 600.
     */
    private long duration(JSONObject member, JSONObject cap) {
        long until = Math.max(member.optLong("muteUntil"), member.optLong("mediaUntil"));
        if (member.optLong("muteUntil") == -1L || member.optLong("mediaUntil") == -1L) {
            return -1L;
        }
        long remaining = Math.max(0L,
                (until - ManagementDialogs.estimateServerTime(cap) + 999L) / 1000L);
        long[] choices = {600L, 3600L, 86400L, 604800L};
        for (long choice : choices) {
            if (remaining <= choice) return choice;
        }
        return -1L;
    }

    /**
     * Clears the controls and shows the message with a reload action; ready false makes submit
     * return early.
     */
    private void failed(String message) {
        ready = false;
        controls.removeAllViews();
        footer.removeAllViews();
        state.setText(message);
        ManagementViews.addActionItem(this, footer, "重新加载", "",
                R.drawable.ic_im_settings, false, this::load);
    }

    /**
     * Rebuilds all three containers from the draft, which is always set by the time this runs.
     * Admin drafts get grant switches; group mode gets the six group-wide media switches and slow
     * mode. Member mode gets per-member switches limited by the group defaults and the all-member
     * mute.
     */
    private void render() {
        profile.removeAllViews();
        controls.removeAllViews();
        footer.removeAllViews();
        // The member card's click callback does nothing.
        if (member != null) {
            ManagementViews.addMemberItem(this, profile, member,
                    ManagementDialogs.estimateServerTime(cap), () -> {
                    }, true);
        }
        if (draft.admin) {
            state.setText("仅群主或部落主可以分配管理权限。开关修改后，点击右上角保存。");
            String[] names = {"mute", "kick", "ban", "messages"};
            String[] labels = {"限制成员发言", "移出成员", "封禁成员", "管理他人消息"};
            String[] details = {"禁言、解除禁言及个人发送限制", "移除后允许重新申请加入", "封禁及解除封禁，不自动恢复成员身份", "撤回或删除普通成员消息"};
            for (int i = 0; i < names.length; i++) {
                String key = names[i];
                toggle(labels[i], details[i], draft.grants.contains(key), true,
                        value -> draft.setGrant(key, value));
            }
        } else if ("group".equals(mode)) {
            state.setText("适用于普通成员；群主、部落主和管理员沿用豁免规则，个人禁言仍生效。");
            String[] names = {"text", "image", "video", "audio", "file", "other"};
            String[] labels = {"允许发送文本", "允许发送图片", "允许发送视频",
                    "允许发送语音", "允许发送文件", "允许发送表情与分享"};
            for (int i = 0; i < names.length; i++) {
                String key = names[i];
                toggle(labels[i], "", draft.mediaPermissions.get(key),
                        true, value -> draft.setMediaPermission(key, value));
            }
            ManagementViews.addActionItem(this, footer, "慢速模式",
                    slowLabel(draft.slowInterval), R.drawable.ic_im_settings,
                    false, this::chooseSlow);
        } else {
            state.setText("个人允许不能突破群默认权限或全员禁言。修改后点击保存。");
            // The messages switch shows off and locked during an all-member mute. Changing it
            // clears the restore flag and re-renders, so the media switches follow the new value.
            toggle("允许发送消息", allMuted ? "受全员禁言限制"
                            : "关闭后保留成员身份，可以阅读消息",
                    draft.messagesAllowed && !allMuted, !allMuted,
                    value -> {
                        draft.messagesAllowed = value;
                        draft.restore = false;
                        render();
                    });
            String[] names = {"image", "video", "audio", "file", "other"};
            String[] labels = {"允许发送图片", "允许发送视频", "允许发送语音",
                    "允许发送文件", "允许发送表情与分享"};
            for (int i = 0; i < names.length; i++) {
                String key = names[i];
                // A missing group default counts as allowed. A media switch is editable only when
                // the group allows that type, this member may send messages, and no all-member
                // mute applies.
                boolean groupAllows = groupSettings == null
                        || groupSettings.optBoolean(key, true);
                toggle(labels[i], !groupAllows ? "受群默认权限限制"
                                : !draft.messagesAllowed ? "先开启允许发送消息" : "",
                        draft.isMediaAllowed(key, groupAllows),
                        groupAllows && draft.messagesAllowed && !allMuted,
                        value -> draft.setMediaPermission(key, value));
            }
            ManagementViews.addActionItem(this, footer, "限制时长",
                    durationLabel(draft.duration), R.drawable.ic_im_settings,
                    false, this::chooseDuration);
            ManagementViews.addActionItem(this, footer, "恢复默认权限",
                    "清除个人限制，仍受群默认权限约束", R.drawable.ic_im_settings,
                    false, () -> {
                        // Does nothing unless draft.isIdle(busy) holds; otherwise restoreAll
                        // resets the personal limits and the screen is rebuilt.
                        if (!draft.isIdle(busy)) return;
                        draft.restoreAll();
                        render();
                    });
        }
        // Footer actions follow draft.isIdle(busy). The query action is added after this loop, so
        // it stays clickable while an operation is recorded.
        for (int i = 0; i < footer.getChildCount(); i++) {
            footer.getChildAt(i).setEnabled(draft.isIdle(busy));
            footer.getChildAt(i).setAlpha(draft.isIdle(busy) ? 1f : 0.55f);
        }
        if (draft != null && !draft.operation.isEmpty()) {
            ManagementViews.addActionItem(this, footer, "查询保存结果",
                    "查询不会重复提交", R.drawable.ic_im_settings, false,
                    this::querySave);
        }
        updateSave();
    }

    /**
     * Appends one switch row, with a divider before every row except the first.
     */
    private void toggle(String title, String detail, boolean checked,
                        boolean configurable, SwitchListener listener) {
        if (controls.getChildCount() > 0) {
            ManagementViews.addDivider(controls);
        }
        View row = getLayoutInflater().inflate(R.layout.item_management_switch,
                controls, false);
        TextView titleText = row.findViewById(R.id.management_permission_title);
        TextView detailText = row.findViewById(R.id.management_permission_detail);
        titleText.setText(title);
        detailText.setText(detail);
        detailText.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);
        SwitchCompat toggle = row.findViewById(R.id.management_permission_switch);
        toggle.setContentDescription(title);
        // The checked state is set before the listener is attached, so building the row does not
        // write into the draft.
        toggle.setChecked(checked);
        toggle.setEnabled(configurable && draft.isIdle(busy));
        row.setEnabled(configurable && draft.isIdle(busy));
        row.setAlpha(configurable && draft.isIdle(busy) ? 1f : 0.55f);
        toggle.setOnCheckedChangeListener((button, checked1) -> {
            listener.onChanged(checked1);
            updateSave();
        });
        // A click anywhere on the row toggles the switch; a locked row is disabled as well, so it
        // does not forward clicks.
        row.setOnClickListener(view -> toggle.performClick());
        controls.addView(row);
    }

    /**
     * Always returns all six media keys; a null object or a missing key counts as allowed.
     */
    private Map<String, Boolean> media(JSONObject value) {
        Map<String, Boolean> result = new HashMap<>();
        for (String key : Arrays.asList("text", "image", "video", "audio", "file", "other")) {
            result.put(key, value == null || value.optBoolean(key, true));
        }
        return result;
    }

    private void submit() {
        // Only runs once loaded, while not busy, and when no operation key is already recorded.
        if (!current() || !ready || busy || draft == null
                || !draft.operation.isEmpty()) {
            return;
        }
        try {
            String action;
            // expectedVersion carries the version seen at load, so the save is tied to the data
            // the user edited.
            JSONObject payload = new JSONObject().put("expectedVersion", version);
            // Admin drafts send the full grant list, as set_admin in promote mode and grant in
            // admin mode.
            if (draft.admin) {
                action = "promote".equals(mode) ? "set_admin" : "grant";
                JSONArray grants = new JSONArray();
                for (String grant : draft.grants) grants.put(grant);
                payload.put("uid", uid).put("permissions", grants);
            } else {
                JSONObject media = new JSONObject();
                for (Map.Entry<String, Boolean> item : draft.mediaPermissions.entrySet()) {
                    media.put(item.getKey(), item.getValue());
                }
                payload.put("mediaPermissions", media);
                // Group mode sends the media flags and slowSeconds; member mode adds uid, the
                // message flag, durationSeconds and restoreDefaults.
                if ("group".equals(mode)) {
                    action = "send_settings";
                    payload.put("slowSeconds", draft.slowInterval);
                } else {
                    action = "member_permissions";
                    payload.put("uid", uid)
                            .put("allowMessages", draft.messagesAllowed)
                            .put("durationSeconds", draft.duration)
                            .put("restoreDefaults", draft.restore);
                }
            }
            // The key is stored in the draft before querying, so it is saved with the draft and a
            // later query or restore reuses it instead of submitting again.
            String key = ManagementRepository.getOrCreate(this)
                    .saveOperation(gid, action, payload);
            draft.operation = key;
            querySave();
        } catch (RuntimeException | JSONException exception) {
            state.setText("无法保存修改，请重试");
            busy = false;
            updateSave();
        }
    }

    private void resumeSave() {
        // Runs after each successful load, so an operation kept across a reload is queried for its
        // result.
        if (!draft.operation.isEmpty()) querySave();
    }

    private void querySave() {
        if (!current() || busy) return;
        if (draft == null || draft.operation.isEmpty()) return;
        // busy is set and the screen re-rendered before the request, so the controls are locked
        // while waiting.
        busy = true;
        render();
        state.setText("正在确认保存结果…");
        String key = draft.operation;
        ManagementRepository.getOrCreate(this).retryOperation(key,
                (result, error) -> {
                    // Ignored when the actor is no longer current or the draft now holds a
                    // different key.
                    if (!current() || !key.equals(draft.operation)) return;
                    busy = false;
                    if (error == null && result != null) {
                        if ("succeeded".equals(result.optString("status"))) {
                            Toast.makeText(this, "权限已保存", Toast.LENGTH_SHORT).show();
                            draft.saveBaseline();
                            finish();
                            return;
                        }
                        // Pending keeps the key, so the query action stays available.
                        if ("pending".equals(result.optString("status"))) {
                            render();
                            state.setText("保存正在处理中，可以稍后查询结果。");
                            return;
                        }
                        // Any other status clears the key and shows the first result entry's error
                        // through toErrorMessage; if the screen never finished loading, failed()
                        // is used so a reload action appears.
                        JSONArray results = result.optJSONArray("results");
                        JSONObject detail = results == null ? null : results.optJSONObject(0);
                        draft.operation = "";
                        if (!ready) {
                            failed(detail != null ? ManagementRepository.toErrorMessage(
                                    detail.optString("error")) : "未能保存，请重新加载");
                        } else {
                            render();
                            state.setText(detail != null ? ManagementRepository.toErrorMessage(
                                    detail.optString("error")) : "未能保存，请重新加载");
                        }
                        return;
                    }
                    // Without a usable result, the status the repository tracks locally decides.
                    // Rejected clears the key and offers a reload that keeps the edited draft,
                    // because load reuses an existing draft. Any other status keeps the key and
                    // the query action.
                    String status = ManagementRepository.getOrCreate(this)
                            .getOperationStatus(key);
                    if ("rejected".equals(status)) {
                        draft.operation = "";
                        state.setText(error == null ? "权限已变化，请重新加载后保存" : error);
                        ready = false;
                        save.setEnabled(false);
                        footer.removeAllViews();
                        ManagementViews.addActionItem(this, footer, "重新加载",
                                "保留当前编辑内容", R.drawable.ic_im_settings,
                                false, this::load);
                    } else {
                        render();
                        state.setText("结果暂未确认，可查询保存结果。修改不会重复提交。");
                    }
                });
    }

    private void chooseDuration() {
        if (!draft.isIdle(busy)) return;
        // Presets in seconds, with -1 for permanent; choosing one also clears the restore flag.
        String[] labels = {"10 分钟", "1 小时", "1 天", "7 天", "永久"};
        long[] values = {600, 3600, 86400, 604800, -1};
        new AlertDialog.Builder(this).setTitle("个人限制时长")
                .setItems(labels, (dialog, which) -> {
                    draft.duration = values[which];
                    draft.restore = false;
                    render();
                })
                .setNegativeButton("取消", null).show();
    }

    private void chooseSlow() {
        if (!draft.isIdle(busy)) return;
        // Slow-mode presets in seconds, with 0 meaning off.
        String[] labels = {"关闭", "10 秒", "30 秒", "1 分钟",
                "5 分钟", "15 分钟", "1 小时"};
        int[] values = {0, 10, 30, 60, 300, 900, 3600};
        new AlertDialog.Builder(this).setTitle("慢速模式")
                .setItems(labels, (dialog, which) -> {
                    draft.setSlowInterval(values[which]);
                    render();
                })
                .setNegativeButton("取消", null).show();
    }

    private void updateSave() {
        // Promote mode allows saving an unchanged draft, since making the member an admin is
        // itself the change.
        boolean enabled = ready && !busy && draft != null && draft.operation.isEmpty()
                && (draft.isChanged() || "promote".equals(mode));
        save.setEnabled(enabled);
        save.setAlpha(enabled ? 1f : 0.4f);
    }

    private boolean current() {
        // Requires a non-null actor, a non-empty gid and a passing
        // ManagementDialogs.isStillCurrent check; every callback and user action checks this
        // first.
        return actor != null && gid != null && !gid.isEmpty()
                && ManagementDialogs.isStillCurrent(this, actor);
    }

    /**
     * Any value other than the listed presets is shown as 7 days.
     */
    private String durationLabel(long duration) {
        if (duration == -1L) return "永久";
        if (duration == 600L) return "10 分钟";
        if (duration == 3600L) return "1 小时";
        if (duration == 86400L) return "1 天";
        return "7 天";
    }

    /**
     * Uses integer division, so 300 shows as 5 minutes and 90 as 1 minute; 3600 and above show as
     * 1 hour.
     */
    private String slowLabel(int seconds) {
        if (seconds == 0) return "关闭";
        if (seconds < 60) return seconds + " 秒";
        if (seconds < 3600) return seconds / 60 + " 分钟";
        return "1 小时";
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when there are unsaved edits and no operation recorded; after
        // a save has been submitted, back leaves without asking.
        if (draft != null && draft.isChanged() && draft.operation.isEmpty()) {
            new AlertDialog.Builder(this).setTitle("放弃未保存的修改？")
                    .setNegativeButton("继续编辑", null)
                    .setPositiveButton("放弃修改", (dialog, which) -> finish())
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, so the saved draft is already available if the base class
        // builds the views inside onCreate.
        restored = savedInstanceState;
        super.onCreate(savedInstanceState);
        // With the swipe gesture off, leaving goes through onBackPressed and its discard prompt.
        getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected void onDestroy() {
        // Bumping generation makes any load callback still in flight return early.
        generation++;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The actor is saved next to the draft so initView can reject a draft that belongs to
        // another actor.
        outState.putString("actor", actor);
        if (draft != null) outState.putString("draft", draft.serialize());
        super.onSaveInstanceState(outState);
    }

    /**
     * Used by a switch row to push its new value into the draft.
     */
    private interface SwitchListener {
        void onChanged(boolean value);
    }
}
