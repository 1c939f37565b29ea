/*
 * Drives group management as chains of Android dialogs: each step calls ManagementRepository and
 * opens the next dialog from its callback. Cleanup runs in two steps. previewCleanup sends
 * "cleanup_preview", then confirmAction saves a "cleanup_execute" operation holding only the
 * returned previewId, and showOperationResult re-queries it through retryOperation until the
 * status is no longer "pending". Member management loads capabilities with refreshGroup, then the
 * member record, and maps each action key to a dialog, a permissions screen or a confirmation.
 * Capability JSON fields enabled, phaseTwoEnabled, role and permissions decide what each entry
 * point offers.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.baserx.CodeStore;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the group management dialogs: member management, mute duration, confirmations, message
 * actions, operation results, cleanup, ban and failed details. Network callbacks check the user
 * id captured when each flow starts, so results that arrive after an account switch are dropped.
 */
public final class ManagementDialogs {

    private ManagementDialogs() {
    }

    /**
     * optBoolean yields false for a missing key, so cleanup stays off unless both flags are
     * present and true.
     */
    private static boolean isCleanupEnabled(JSONObject permissions) {
        return permissions != null
                && permissions.optBoolean("enabled")
                && permissions.optBoolean("phaseTwoEnabled");
    }

    /**
     * Member search flow: a query runs the "members" action with pageSize 50, the matches become a
     * pick list, and the chosen uid goes to showMessageRangeDialog with action "cleanup".
     */
    private static void showMemberCleanupDialog(Activity activity, String groupId) {
        String authority = ManagementRepository.getOrCreate(activity).getCurrentActor();
        LinearLayout layout = createDialogLayout(activity);
        layout.addView(createInfoText(activity, "搜索昵称或 Mina 号"));
        EditText search = new EditText(activity);
        search.setSingleLine(true);
        layout.addView(search);
        AlertDialog searchDialog = new AlertDialog.Builder(activity)
                .setTitle("选择成员")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("搜索", null)
                .create();
        // The positive listener is attached in onShow rather than through the builder, because
        // builder button listeners dismiss the dialog; this way a failed check keeps the dialog
        // open with an error on the field.
        searchDialog.setOnShowListener(shown -> searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(click -> {
            String query = search.getText().toString().trim();
            if (query.isEmpty()) {
                search.setError("请输入昵称或 Mina 号");
                return;
            }
            // Disabled while the request is in flight so repeated taps don't start parallel
            // searches; the callback or the JSONException branch enables it again.
            searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            try {
                JSONObject request = ManagementRepository.singleJson("gid", groupId)
                        .put("q", query)
                        .put("pageSize", 50);
                ManagementRepository.getOrCreate(activity).runGroupAction("members", request, (response, error) -> {
                    // A reply that arrives after an account switch or after the dialog closed is
                    // ignored.
                    if (!isStillCurrent(activity, authority) || !searchDialog.isShowing()) return;
                    searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    if (error != null) {
                        search.setError(error);
                        return;
                    }
                    JSONArray items = response.optJSONArray("items");
                    if (items == null || items.length() == 0) {
                        search.setError("没有匹配的成员");
                        return;
                    }
                    String[] names = new String[items.length()];
                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.optJSONObject(index);
                        // Label is the display name, falling back to uid when it is missing, then
                        // " · " and minaId, for example "name · 12345".
                        names[index] = item.optString("displayName", item.optString("uid")) + " · " + item.optString("minaId");
                    }
                    searchDialog.dismiss();
                    new AlertDialog.Builder(activity)
                            .setTitle("选择清理对象")
                            .setItems(names, (picker, which) -> {
                                // which indexes names and items alike, since names was built from
                                // items in the same order.
                                JSONObject selected = items.optJSONObject(which);
                                showMessageRangeDialog(activity, groupId, "cleanup",
                                        selected.optString("uid"),
                                        selected.optString("displayName", selected.optString("uid")));
                            })
                            .show();
                });
            } catch (JSONException ignored) {
                search.setError("请求无效");
                searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }));
        searchDialog.show();
    }

    private static void showTimeRangeCleanupDialog(Activity activity, String groupId) {
        LinearLayout layout = createDialogLayout(activity);
        // Defaults to the last 24 hours: start is now minus 86,400,000 ms (24 × 60 × 60 × 1000)
        // and end is now.
        long[] times = {System.currentTimeMillis() - 24L * 60L * 60L * 1000L, System.currentTimeMillis()};
        // Locale.ROOT keeps the digits stable for both the row values and the preview label built
        // from the same format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        TextView timeText = createInfoText(activity, "");
        layout.addView(timeText);
        LinearLayout rows = ManagementViews.createCardLayout(activity);
        layout.addView(rows);
        // Rebuilds the start/end rows after a picker changes either time.
        Runnable[] bind = new Runnable[1];
        // Stored in a one-slot array so the lambda can hand itself to showDateTimePicker as the
        // refresh callback.
        bind[0] = () -> {
            rows.removeAllViews();
            ManagementViews.addActionItem(activity, rows, "开始时间", format.format(new Date(times[0])),
                    R.drawable.ic_im_settings, false, () -> showDateTimePicker(activity, times, 0, bind[0]));
            ManagementViews.addActionItem(activity, rows, "结束时间", format.format(new Date(times[1])),
                    R.drawable.ic_im_settings, false, () -> showDateTimePicker(activity, times, 1, bind[0]));
        };
        // First render; later renders happen only after a picker writes a new time.
        bind[0].run();
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("清理指定时间范围")
                .setView(scroll)
                .setNegativeButton("取消", null)
                .setPositiveButton("预览", null)
                .create();
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(click -> {
            // Equal start and end pass the check; only an end earlier than the start keeps the
            // dialog open with the message.
            if (times[1] < times[0]) {
                timeText.setText("结束时间不能早于开始时间");
                return;
            }
            dialog.dismiss();
            // Holds only the action; previewCleanup adds gid, range "custom" and the from and to
            // millis.
            JSONObject request = ManagementRepository.singleJson("action", "cleanup");
            previewCleanup(activity, groupId, request,
                    format.format(new Date(times[0])) + " 至 " + format.format(new Date(times[1])), "custom",
                    times[0], times[1]);
        }));
        dialog.show();
    }

    /**
     * Adds nothing unless cleanup is enabled and the caps allow message management (role 2 or the
     * "messages" permission).
     */
    public static void addCleanupActions(Activity activity, String groupId,
                                         JSONObject permissions, LinearLayout layout) {
        if (!isCleanupEnabled(permissions) || !canManageMessages(permissions)) return;
        ManagementViews.addActionItem(activity, layout, "按成员清理消息", "先选择成员，再选择时间范围",
                R.drawable.ic_im_people, false, () -> showMemberCleanupDialog(activity, groupId));
        ManagementViews.addActionItem(activity, layout, "按时间范围清理消息", "预览影响数量后确认",
                R.drawable.ic_im_settings, false, () -> showTimeRangeCleanupDialog(activity, groupId));
        layout.addView(createInfoText(activity,
                "先预览数量，再确认执行。操作者及受保护身份的消息会单独提示，执行期间的新消息保留。"));
        // Only role 2 gets the whole-history option, which asks an extra confirmation before
        // previewing with action "clear_history", range "all" and no time bounds.
        if (permissions.optInt("role") == 2) {
            layout.addView(createInfoText(activity, "危险操作 · 影响全体成员"));
            ManagementViews.addActionItem(activity, layout, "清空本群／部落历史", "成员关系保留，对全体成员生效",
                    R.drawable.ic_im_settings, true, () -> new AlertDialog.Builder(activity)
                            .setTitle("清空全体历史")
                            .setMessage("将清理所有成员当前历史，成员关系保留。请先查看影响数量。")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("继续预览", (dialog, which) -> previewCleanup(activity, groupId,
                                    ManagementRepository.singleJson("action", "clear_history"),
                                    "本群／部落全体历史", "all", null, null))
                            .show());
        }
    }

    /**
     * labels and ranges are parallel arrays picked by the same index, so "最近 7 天" at index 1 sends
     * range "7d". Time bounds are null, so the preview request carries only the range.
     */
    public static void showMessageRangeDialog(Activity activity, String groupId, String action,
                                              String targetUid, String targetLabel) {
        String[] labels = {"最近 24 小时", "最近 7 天", "全部消息"};
        String[] ranges = {"24h", "7d", "all"};
        new AlertDialog.Builder(activity)
                .setTitle("选择 " + targetLabel + " 的消息范围")
                .setItems(labels, (dialog, which) -> {
                    try {
                        JSONObject request = ManagementRepository.singleJson("action", action)
                                .put("uid", targetUid);
                        previewCleanup(activity, groupId, request, targetLabel + " · " + labels[which],
                                ranges[which], null, null);
                    } catch (JSONException ignored) {
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * With the switch off, the ban goes straight to confirmAction with the uid. With it on, the
     * user picks a message range for "ban_cleanup", and the ban then runs through the cleanup
     * preview and cleanup_execute path.
     */
    public static void showBanDialog(Activity activity, String groupId, String targetUid, String targetLabel) {
        LinearLayout layout = createDialogLayout(activity);
        layout.addView(createInfoText(activity,
                "封禁 " + targetLabel + " 后将移出并禁止重新加入，解封不会自动恢复成员身份。"));
        View switchRow = activity.getLayoutInflater()
                .inflate(R.layout.item_management_switch, layout, false);
        ((TextView) switchRow.findViewById(R.id.management_permission_title))
                .setText("同时删除该成员发送的消息");
        switchRow.findViewById(R.id.management_permission_detail).setVisibility(View.GONE);
        SwitchCompat deleteSwitch = switchRow.findViewById(R.id.management_permission_switch);
        deleteSwitch.setContentDescription("同时删除该成员发送的消息");
        deleteSwitch.setChecked(false);
        // Tapping anywhere on the row toggles the switch the same way as tapping the switch
        // itself.
        switchRow.setOnClickListener(row -> deleteSwitch.performClick());
        layout.addView(switchRow);
        new AlertDialog.Builder(activity)
                .setTitle("封禁 " + targetLabel)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("继续", (dialog, which) -> {
                    if (deleteSwitch.isChecked()) {
                        showMessageRangeDialog(activity, groupId, "ban_cleanup", targetUid, targetLabel);
                    } else {
                        confirmAction(activity, groupId, "ban",
                                ManagementRepository.singleJson("uid", targetUid),
                                "将封禁并移出 " + targetLabel + "，禁止重新加入。确认执行？");
                    }
                })
                .show();
    }

    /**
     * Date first, then time, editing times[index] in place; refresh runs only after both pickers
     * complete, so cancelling either leaves the stored time unchanged.
     */
    private static void showDateTimePicker(Activity activity, long[] times, int index, Runnable refresh) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times[index]);
        new DatePickerDialog(activity, (view, year, month, day) -> {
            // The date is set first while keeping the old hour and minute until the time picker
            // returns; month is the zero-based value DatePickerDialog reports.
            calendar.set(year, month, day);
            new android.app.TimePickerDialog(activity, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so each stored bound is a whole minute,
                // matching the minute-level format shown.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                times[index] = calendar.getTimeInMillis();
                refresh.run();
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private static LinearLayout createDialogLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp converted to pixels; at density 2.0 this gives 40 px of side padding.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.im_surface));
        return layout;
    }

    /**
     * Adds gid, range and optional from/to to the caller's request object itself before sending
     * it. The loading dialog's cancel button only dismisses it, and the callback then sees
     * isShowing false and stops, so no confirmation opens.
     */
    private static void previewCleanup(Activity activity, String groupId, JSONObject request,
                                       String targetLabel, String range, Long startMillis,
                                       Long endMillis) {
        String authority = ManagementRepository.getOrCreate(activity).getCurrentActor();
        AlertDialog loading = new AlertDialog.Builder(activity)
                .setTitle("正在计算影响范围")
                .setMessage("请稍候…")
                .setNegativeButton("取消", null)
                .create();
        loading.show();
        try {
            request.put("gid", groupId).put("range", range);
            if (startMillis != null) request.put("from", startMillis);
            if (endMillis != null) request.put("to", endMillis);
            ManagementRepository.getOrCreate(activity).runGroupAction("cleanup_preview", request, (response, error) -> {
                // Ignore results that arrive after the account changed or the user cancelled.
                if (!isStillCurrent(activity, authority) || !loading.isShowing()) return;
                loading.dismiss();
                if (error != null) {
                    new AlertDialog.Builder(activity).setTitle("无法预览").setMessage(error)
                            .setPositiveButton("知道了", null).show();
                    return;
                }
                // Missing counts read as 0 through optLong.
                long previewCount = response.optLong("previewCount");
                long protectedCount = response.optLong("protectedCount");
                // The action is read back from the same request, so a ban_cleanup preview gets
                // wording that mentions the ban.
                boolean ban = "ban_cleanup".equals(request.optString("action"));
                // For previewCount 120 and protectedCount 3 the text says 120 messages and adds a
                // line about 3 protected ones; with protectedCount 0 that line is left out.
                String message = (ban ? "将封禁并移出 " + targetLabel + "，同时删除" : "将删除 " + targetLabel + " 中的")
                        + previewCount + " 条消息，对所有成员生效。此操作不可恢复。"
                        + (protectedCount > 0 ? "\n另有 " + protectedCount + " 条受保护消息不会处理。" : "")
                        + "\n已导出、下载或截图的副本不受影响。";
                // Execution is keyed only by previewId, so the confirmed operation is the one the
                // server previewed.
                JSONObject confirmRequest = ManagementRepository.singleJson("previewId",
                        response.optString("previewId"));
                confirmAction(activity, groupId, "cleanup_execute", confirmRequest, message);
            });
        } catch (JSONException ignored) {
            loading.dismiss();
            Toast.makeText(activity, "预览请求无效", Toast.LENGTH_LONG).show();
        }
    }

    public static void openManagementPermissions(Activity activity, String groupId, JSONObject permissions) {
        // Only role 2 with cleanup enabled opens the group-scope permissions screen, with no
        // target uid.
        if (!isCleanupEnabled(permissions) || permissions.optInt("role") != 2) return;
        ManagementPermissionsActivity.start(activity, groupId, null, "group");
    }

    /**
     * Shows one page of failed messages for an operation, 30 per page. "下一页" calls this method
     * again with page + 1, so each page opens as a new dialog.
     */
    public static void showFailedDetails(Activity activity, String groupId, String operationId, int page) {
        String authority = ManagementRepository.getOrCreate(activity).getCurrentActor();
        try {
            ManagementRepository.getOrCreate(activity).runGroupAction("cleanup_results",
                    ManagementRepository.singleJson("gid", groupId)
                            .put("operationId", operationId).put("list", "failed")
                            .put("page", page).put("pageSize", 30),
                    (response, error) -> {
                        // No visibility check here: the dialog is shown whether the call failed or
                        // not, as long as the activity and actor are still current.
                        if (!isStillCurrent(activity, authority)) return;
                        StringBuilder message = new StringBuilder();
                        // response may be null when the call failed, so items is read only from a
                        // non-null response and the error text takes priority.
                        JSONArray items = response == null ? null : response.optJSONArray("items");
                        if (error != null) message.append(error);
                        else if (items == null || items.length() == 0) message.append("没有失败消息记录");
                        else for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.optJSONObject(i);
                            message.append(item.optString("messageId")).append("：")
                                    .append(ManagementRepository.toErrorMessage(item.optString("error")))
                                    .append('\n');
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                                .setTitle("失败明细 · 第 " + page + " 页")
                                .setMessage(message)
                                .setNegativeButton("关闭", null);
                        // Next page is offered while total exceeds the rows already shown: total
                        // 65 on page 2 (60) offers it, on page 3 (90) does not. 30L keeps the
                        // product in long.
                        if (response != null && response.optLong("total") > page * 30L) {
                            dialog.setPositiveButton("下一页", (d, w) -> showFailedDetails(activity, groupId, operationId, page + 1));
                        }
                        dialog.show();
                    });
        } catch (JSONException ignored) {
        }
    }

    /**
     * False once the activity is finishing or destroyed, or the repository's current actor differs
     * from userId; userId must be non-null, since equals is called on it.
     */
    public static boolean isStillCurrent(Activity activity, String userId) { return !activity.isFinishing() && !activity.isDestroyed() && userId.equals(ManagementRepository.getOrCreate(activity).getCurrentActor()); }
    /**
     * Needs enabled true and either role 2 or "messages" in the permissions array; null caps give
     * false before getPermissions is reached.
     */
    public static boolean canManageMessages(JSONObject caps) { return caps != null && caps.optBoolean("enabled") && (caps.optInt("role") == 2 || getPermissions(caps).contains("messages")); }
    // Server time plus the time elapsed locally since the capabilities were received.
    public static long estimateServerTime(JSONObject caps) { long now = System.currentTimeMillis(); return caps == null ? now : caps.optLong("serverTime", now) + Math.max(0, SystemClock.elapsedRealtime() - caps.optLong("_receivedAt", SystemClock.elapsedRealtime())); }
    /**
     * caps must be non-null; a missing "permissions" array gives an empty list.
     */
    public static List<String> getPermissions(JSONObject caps) { List<String> result = new ArrayList<>(); JSONArray array = caps.optJSONArray("permissions"); if (array != null) for (int i = 0; i < array.length(); i++) result.add(array.optString(i)); return result; }

    static Button createActionButton(Activity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        // Minimum height of 48 dp, converted with the display density.
        button.setMinHeight((int) (activity.getResources().getDisplayMetrics().density * 48));
        button.setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary));
        return button;
    }

    static TextView createInfoText(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary));
        // 15 sp text with 16 dp padding on every side.
        view.setTextSize(15);
        int pad = ManagementViews.dpToPx(activity, 16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Only messages with direction 1 qualify, and the window check compares send time with the
     * estimated server time rather than the raw device clock.
     */
    public static boolean isRecallableMessage(QueryMessageBean message, JSONObject caps) {
        return message.getDirection() == 1
                && ManagementPolicy.isWithinRecallWindow(ChatManager.Instance().getUserId(), message.getFrom(),
                message.getSendTime(), estimateServerTime(caps));
    }

    /**
     * Opens a bottom sheet at once with a loading line, then fills it in two network steps:
     * refreshGroup for capabilities, then the "member" action for the target. Each step stops if
     * the actor changed or the sheet was closed.
     */
    public static void showMemberManagement(Activity activity, String groupId, String userId, String source) {
        ManagementRepository repository = ManagementRepository.getOrCreate(activity);
        String currentUserId = repository.getCurrentActor();
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int side = ManagementViews.dpToPx(activity, 20);
        content.setPadding(side, ManagementViews.dpToPx(activity, 12), side, ManagementViews.dpToPx(activity, 24));
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.im_surface));
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        dialog.setContentView(scrollView);
        content.addView(createInfoText(activity, "正在加载成员…"));
        dialog.show();

        repository.refreshGroup(groupId, (caps, capError) -> {
            if (!isStillCurrent(activity, currentUserId) || !dialog.isShowing()) return;
            // An error, missing caps or enabled false replaces the loading line with a message,
            // and the member request is never sent.
            if (capError != null || caps == null || !caps.optBoolean("enabled")) {
                content.removeAllViews();
                content.addView(createInfoText(activity, capError == null ? "当前无法管理此成员" : capError));
                return;
            }
            try {
                repository.runGroupAction("member", ManagementRepository.singleJson("gid", groupId).put("uid", userId), (response, error) -> {
                    if (!isStillCurrent(activity, currentUserId) || !dialog.isShowing()) return;
                    content.removeAllViews();
                    JSONObject member = response == null ? null : response.optJSONObject("member");
                    // A null member shows the error if there is one, otherwise a member-left
                    // message.
                    if (member == null) { content.addView(createInfoText(activity, error == null ? "成员已离群，请刷新列表" : error)); return; }
                    // Caps role is passed on only when caps contains it; otherwise null, rather
                    // than optInt's default.
                    ManagementViews.putGroupContext(member, groupId, caps.has("role") ? Integer.valueOf(caps.optInt("role", -1)) : null);
                    String memberName = ManagementViews.displayNameOf(member);
                    LinearLayout profileCard = ManagementViews.createCardLayout(activity);
                    content.addView(profileCard);
                    ManagementViews.addMemberItem(activity, profileCard, member, response.optLong("serverTime"), () -> {}, true);
                    LinearLayout primaryActions = ManagementViews.createCardLayout(activity);
                    LinearLayout dangerActions = ManagementViews.createCardLayout(activity);
                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    cardParams.topMargin = ManagementViews.dpToPx(activity, 12);
                    content.addView(primaryActions, cardParams);
                    content.addView(dangerActions, new LinearLayout.LayoutParams(cardParams));
                    // Mentioning is offered only inside ConversationActivity and never for the
                    // viewer's own entry; it dismisses the sheet and stores the uid under
                    // "mentionIds" in a new CodeStore.
                    if (activity instanceof ConversationActivity && !currentUserId.equals(userId)) {
                        ManagementViews.addActionItem(activity, primaryActions, "@ 成员", "", R.drawable.ic_im_people, false, () -> {
                            dialog.dismiss(); new CodeStore().put("mentionIds", userId);
                        });
                    }

                    // Management is passed as true because caps "enabled" was already checked
                    // above.
                    List<String> actions = ModActionList.baseActions(true, caps.optBoolean("phaseTwoEnabled"),
                            caps.optInt("role"), getPermissions(caps), currentUserId, userId, member.optInt("role"), member.optBoolean("banned"));
                    // "unmute" is added only when the member has allowMessages false (a missing
                    // key reads as true) and "mute" is already offered.
                    if (!member.optBoolean("allowMessages", true) && actions.contains("mute")) actions.add("unmute");
                    for (String key : actions) {
                        // Any key not named in the chain, "mute" included, falls through to the
                        // mute label.
                        String label = "kick".equals(key) ? "从群组中移除" : "cancel_admin".equals(key) ? "取消管理员身份"
                                : "set_admin".equals(key) ? "设为管理员" : "grant".equals(key) ? "编辑管理员权限"
                                : "member_permissions".equals(key) ? "更改权限" : "ban".equals(key) ? "封禁成员"
                                : "unban".equals(key) ? "解除封禁" : "cleanup".equals(key) ? "清理该成员消息"
                                : "unmute".equals(key) ? "解除禁言" : "禁言";
                        // kick, ban and cancel_admin go to the danger card with destructive
                        // styling and the profile icon; every other key goes to the primary card.
                        boolean destructive = Arrays.asList("kick", "ban", "cancel_admin").contains(key);
                        ManagementViews.addActionItem(activity, destructive ? dangerActions : primaryActions, label, "",
                                destructive ? R.drawable.ic_im_user_profile_legacy : R.drawable.ic_im_settings, destructive, () -> {
                            dialog.dismiss();
                            switch (key) {
                                // Promotion needs caps adminAssignmentWithPermissions; without it
                                // a toast appears and nothing opens, although the sheet is already
                                // dismissed.
                                case "set_admin": if (!caps.optBoolean("adminAssignmentWithPermissions")) { Toast.makeText(activity, "请先更新配套管理服务", Toast.LENGTH_LONG).show(); return; }
                                    ManagementPermissionsActivity.start(activity, groupId, userId, "promote"); break;
                                case "grant": ManagementPermissionsActivity.start(activity, groupId, userId, "admin"); break;
                                case "member_permissions": ManagementPermissionsActivity.start(activity, groupId, userId, "member"); break;
                                case "mute": showMuteDurationDialog(activity, groupId, userId, memberName); break;
                                // The ban dialog with optional message deletion appears only when
                                // phase two is on and message management is allowed; otherwise a
                                // plain ban confirmation is shown.
                                case "ban": if (caps.optBoolean("phaseTwoEnabled") && canManageMessages(caps)) showBanDialog(activity, groupId, userId, memberName);
                                    else confirmAction(activity, groupId, key, ManagementRepository.singleJson("uid", userId), "将封禁并移出 " + memberName + "，禁止重新加入。确认执行？"); break;
                                case "cleanup": showMessageRangeDialog(activity, groupId, "cleanup", userId, memberName); break;
                                case "kick": confirmAction(activity, groupId, key, ManagementRepository.singleJson("uid", userId), "将 " + memberName + " 从本群移除，对方以后可以重新申请加入。"); break;
                                case "unban": confirmAction(activity, groupId, key, ManagementRepository.singleJson("uid", userId), "解除 " + memberName + " 的封禁，允许重新申请加入，不自动恢复成员身份。"); break;
                                case "cancel_admin": confirmAction(activity, groupId, key, ManagementRepository.singleJson("uid", userId), "取消 " + memberName + " 的管理员身份及管理权限。"); break;
                                // "unmute" shares the default branch, sending the key itself with
                                // the uid.
                                case "unmute":
                                default: confirmAction(activity, groupId, key, ManagementRepository.singleJson("uid", userId), "解除 " + memberName + " 的个人禁言，全员禁言状态保持不变。"); break;
                            }
                        });
                    }
                    // Empty cards are hidden so they don't leave blank framed space.
                    if (primaryActions.getChildCount() == 0) primaryActions.setVisibility(android.view.View.GONE);
                    if (dangerActions.getChildCount() == 0) dangerActions.setVisibility(android.view.View.GONE);
                    if (actions.isEmpty()) content.addView(createInfoText(activity, "该身份没有可执行的成员管理操作"));
                });
            } catch (JSONException ignored) {
                content.removeAllViews(); content.addView(createInfoText(activity, "成员请求无效，请重试"));
            }
        });
    }

    /**
     * Banned wins over mute. A muteUntil of -1 reads as permanent, a value later than serverTime
     * as a timed mute, and 0 or a past value as not muted; for example muteUntil 500 with
     * serverTime 1000 is not muted.
     */
    public static String describeMuteStatus(JSONObject member, long serverTime) {
        if (member.optBoolean("banned")) return "已封禁；解封不会自动加入";
        long muteUntil = member.optLong("muteUntil", 0);
        if (muteUntil == -1) return "个人禁言：永久";
        if (muteUntil > serverTime) return "个人禁言至 " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(muteUntil));
        return "未被个人禁言";
    }

    /**
     * Queries the saved operation through retryOperation and shows one of three dialogs: rejected,
     * still pending or failed, or completed. Both the "查询结果" button and a later call re-enter this
     * method with the same persistedId.
     */
    public static void showOperationResult(Activity activity, String groupId, String persistedId) {
        ManagementRepository repository = ManagementRepository.getOrCreate(activity);
        String currentUserId = repository.getCurrentActor();
        repository.retryOperation(persistedId, (response, error) -> {
            if (!isStillCurrent(activity, currentUserId)) return;
            // The "rejected" dialog appears only when there is an error and the repository records
            // that status for this operation; any other error falls into the pending dialog.
            if (error != null && "rejected".equals(repository.getOperationStatus(persistedId))) {
                new AlertDialog.Builder(activity).setTitle("服务拒绝操作")
                        .setMessage(error + "。正在重新加载管理权限，请检查成员状态后重新确认。")
                        .setPositiveButton("知道了", null).show();
                return;
            }
            // Completed means no error, a non-null response and a status other than "pending".
            boolean completed = error == null && response != null && !"pending".equals(response.optString("status"));
            if (!completed) {
                new AlertDialog.Builder(activity).setTitle("结果待确认")
                        .setMessage(error == null
                                ? (response != null && response.has("previewId")
                                        ? (response.optBoolean("banDone") ? "封禁已成功。\n" : "")
                                        + "消息清理正在执行：成功 " + Math.max(0, response.optLong("successCount")
                                        - (response.optBoolean("banDone") ? 1 : 0)) + " 条，失败 "
                                        + response.optLong("failureCount") + " 项。查询不会重复执行。"
                                        : "操作仍在执行，查询不会重复执行。") : error)
                        .setNegativeButton("稍后查询", null).setPositiveButton("查询结果", (d, w) -> showOperationResult(activity, groupId, persistedId)).show();
                return;
            }
            StringBuilder message = new StringBuilder();
            // The header line appears only when the response carries banDone at all.
            if (response.has("banDone")) message.append(response.optBoolean("banDone") ? "封禁已成功；消息清理结果如下\n" : "封禁未完成；请查看原因\n");
            message.append("成功 ").append(response.optInt("successCount")).append(" 项，失败 ").append(response.optInt("failureCount")).append(" 项");
            JSONArray results = response.optJSONArray("results");
            // Each result line shows messageId, falling back to uid, followed by success or the
            // error passed through toErrorMessage, with "失败" as the default error.
            if (results != null) for (int i = 0; i < results.length(); i++) { JSONObject item = results.optJSONObject(i); if (item != null) message.append("\n").append(item.optString("messageId", item.optString("uid"))).append(": ").append(item.optBoolean("success") ? "成功" : ManagementRepository.toErrorMessage(item.optString("error", "失败"))); }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("succeeded".equals(response.optString("status")) ? "操作完成" : "操作结果").setMessage(message).setPositiveButton("知道了", null);
            // Failure details are offered only for cleanup operations with at least one failure;
            // persistedId is used as the operationId.
            if (response.has("previewId") && response.optLong("failureCount") > 0)
                builder.setNeutralButton("失败明细", (d, w) -> showFailedDetails(activity, groupId, persistedId, 1));
            builder.show();
            // Runs only after a completed result was shown, not on the rejected or pending paths.
            repository.markPriority(groupId);
        });
    }

    public static void openMemberManagement(Activity activity, String groupId, String userId) {
        // Same sheet as showMemberManagement, with source fixed to "members".
        showMemberManagement(activity, groupId, userId, "members");
    }

    private static void showMuteDurationDialog(Activity activity, String groupId, String userId, String memberName) {
        String[] labels = {"10 分钟", "1 小时", "1 天", "7 天", "永久"};
        // Seconds, parallel to labels: 600 = 10 min, 3600 = 1 h, 86400 = 24 × 3600, 604800 = 7
        // days, and -1 for the permanent choice.
        long[] durations = {600, 3600, 86400, 604800, -1};
        new AlertDialog.Builder(activity).setTitle("个人禁言时长").setItems(labels, (dialog, which) -> {
            try { confirmAction(activity, groupId, "mute", ManagementRepository.singleJson("uid", userId).put("durationSeconds", durations[which]),
                    "禁言 " + memberName + "（" + userId + "）" + labels[which] + "？解除个人禁言不会关闭全员禁言。"); }
            catch (JSONException ignore) {}
        }).show();
    }

    /**
     * The actor is captured when the dialog opens and checked again on confirm. The id returned by
     * saveOperation goes straight to showOperationResult, and a RuntimeException from saving is
     * shown as a toast with its message.
     */
    public static void confirmAction(Activity activity, String groupId, String action, JSONObject params, String message) {
        String currentUserId = ManagementRepository.getOrCreate(activity).getCurrentActor();
        new AlertDialog.Builder(activity).setTitle("确认操作").setMessage(message)
                .setNegativeButton("取消", null).setPositiveButton("确认", (dialog, which) -> {
            if (!isStillCurrent(activity, currentUserId)) return;
            ManagementRepository repository = ManagementRepository.getOrCreate(activity);
            try {
                showOperationResult(activity, groupId, repository.saveOperation(groupId, action, params));
            } catch (RuntimeException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }).show();
    }

    public static void showMessageActions(Activity activity, String groupId, Collection<Long> messageIds) {
        String currentUserId = ManagementRepository.getOrCreate(activity).getCurrentActor();
        // Capabilities are refreshed before the menu appears, so the permission check uses fresh
        // caps.
        ManagementRepository.getOrCreate(activity).refreshGroup(groupId, (caps, error) -> {
            if (!isStillCurrent(activity, currentUserId)) return;
            if (!canManageMessages(caps)) {
                Toast.makeText(activity, error == null ? "没有消息管理权限" : error, Toast.LENGTH_LONG).show();
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("消息管理 · " + messageIds.size() + " 条")
                    .setItems(new String[]{"管理员撤回（全体成员）", "为全体成员删除"}, (dialog, which) -> {
                JSONArray ids = new JSONArray();
                // Null and non-positive ids are skipped: {5, null, 0, 9} becomes [5, 9], and the
                // confirmation counts 2.
                for (Long id : messageIds) if (id != null && id > 0) ids.put(id);
                // If nothing valid remains, the menu closes with no confirmation.
                if (ids.length() == 0) return;
                // Index 0 is recall and index 1 is delete, following the order of the menu items.
                String action = which == 0 ? "recall" : "delete";
                JSONObject params = ManagementRepository.singleJson("messageIds", ids);
                String confirmText = which == 0
                        ? "管理员撤回 " + ids.length() + " 条消息？所有成员将看到撤回提示，原文无法恢复。"
                        : "为全体成员删除 " + ids.length() + " 条消息？此操作不可恢复，已导出的副本不受影响。";
                confirmAction(activity, groupId, action, params, confirmText);
            }).show();
        });
    }
}
