/*
 * Builds the group message-cleanup UI: entry rows, member and time-range selection, a
 * server-computed preview and final confirmation, plus a ban dialog and a paged view of failed
 * items. Every cleanup path ends in showCleanupPreview, which sends cleanup_preview and hands the
 * returned previewId to ManagementHelper.confirmAndRun for cleanup_execute. Asynchronous callbacks
 * capture the current actor first and drop replies once ManagementHelper.isStillCurrent reports a
 * change or the owning dialog has closed. Entry points require the permissions JSON to have both
 * enabled and phaseTwoEnabled set.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 群聊清理入口与通用清理对话框。 */
public final class GroupCleanupDialogs {
    private GroupCleanupDialogs() {}

    /**
     * Null permissions, or either flag missing, counts as disabled.
     */
    private static boolean isCleanupEnabled(@Nullable JSONObject permissions) {
        return permissions != null && permissions.optBoolean("enabled")
                && permissions.optBoolean("phaseTwoEnabled");
    }

    /**
     * Searches group members by text, then lists the matches; a pick opens the range dialog with
     * action type "cleanup".
     */
    private static void showMemberSearchDialog(Activity activity, String inviteGroupId) {
        // Captured before the request so a reply arriving after the actor changed is ignored.
        String expectedActor = ManagementRepository.getOrCreate(activity).getCurrentActor();
        LinearLayout content = createDialogLayout(activity);
        content.addView(ManagementHelper.createTextRow(activity, "搜索昵称或 Mina 号"));
        EditText queryInput = new EditText(activity);
        queryInput.setSingleLine(true);
        content.addView(queryInput);
        AlertDialog searchDialog = new AlertDialog.Builder(activity)
                .setTitle("选择成员")
                .setView(content).setNegativeButton("取消", null)
                .setPositiveButton("搜索", null).create();
        // The click handler is attached on show and replaces the default one, so validation errors
        // keep the dialog open; the button exists only after the dialog is shown.
        searchDialog.setOnShowListener(ignored -> searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String query = queryInput.getText().toString().trim();
            if (query.isEmpty()) { queryInput.setError("请输入昵称或 Mina 号"); return; }
            // Disabled while the request is in flight to stop duplicate searches; re-enabled when
            // a reply arrives or the request body fails to build.
            searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            try {
                ManagementRepository.getOrCreate(activity).runGroupAction("members",
                        ManagementRepository.singleJson("gid", inviteGroupId)
                        .put("q", query).put("pageSize", 50), (result, error) -> {
                    if (!ManagementHelper.isStillCurrent(activity, expectedActor) || !searchDialog.isShowing()) return;
                    searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    if (error != null) { queryInput.setError(error); return; }
                    JSONArray items = result.optJSONArray("items");
                    if (items == null || items.length() == 0) { queryInput.setError("没有匹配的成员"); return; }
                    String[] labels = new String[items.length()];
                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.optJSONObject(index);
                        // Label falls back to uid when displayName is absent: uid "u5" and minaId
                        // "m9" give "u5 · m9".
                        labels[index] = item.optString("displayName", item.optString("uid"))
                                + " · " + item.optString("minaId");
                    }
                    // The search dialog closes before the picker opens; items stays captured so
                    // the picked index maps back to its JSON object.
                    searchDialog.dismiss();
                    new AlertDialog.Builder(activity).setTitle("选择清理对象")
                            .setItems(labels, (resultDialog, which) -> {
                                JSONObject selected = items.optJSONObject(which);
                                showCleanupRangeDialog(activity, inviteGroupId, "cleanup",
                                        selected.optString("uid"), selected.optString("displayName",
                                                selected.optString("uid")));
                            }).show();
                });
            } catch (JSONException error) { queryInput.setError("请求无效"); searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true); }
        }));
        searchDialog.show();
    }

    private static void showTimeRangeDialog(Activity activity, String inviteGroupId) {
        LinearLayout content = createDialogLayout(activity);
        // Default range is the 24 hours (86,400,000 ms) ending now; an array lets the picker
        // lambdas update both values.
        long[] times = new long[] { System.currentTimeMillis() - 86_400_000L, System.currentTimeMillis() };
        // Locale.ROOT keeps the formatted digits independent of device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        TextView validation = ManagementHelper.createTextRow(activity, "");
        content.addView(validation);
        LinearLayout rows = ManagementViewHelper.createCardLayout(activity);
        content.addView(rows);
        // A one-element array lets the renderer pass itself to the pickers, which re-run it to
        // redraw both rows after each change.
        Runnable[] renderRef = new Runnable[1];
        renderRef[0] = () -> {
            rows.removeAllViews();
            ManagementViewHelper.addActionItem(activity, rows, "开始时间",
                    formatter.format(new Date(times[0])), R.drawable.ic_im_settings, false,
                    () -> showDateTimePicker(activity, times, 0, renderRef[0]));
            ManagementViewHelper.addActionItem(activity, rows, "结束时间",
                    formatter.format(new Date(times[1])), R.drawable.ic_im_settings, false,
                    () -> showDateTimePicker(activity, times, 1, renderRef[0]));
        };
        renderRef[0].run();
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("清理指定时间范围").setView(scrollView)
                .setNegativeButton("取消", null).setPositiveButton("预览", null).create();
        dialog.setOnShowListener(ignored -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Equal start and end pass; only an end before the start is rejected, and the dialog
            // stays open showing the message.
            if (times[1] < times[0]) { validation.setText("结束时间不能早于开始时间"); return; }
            dialog.dismiss();
            // The time path sends action "cleanup" with no uid, range "custom" and explicit
            // from/to milliseconds.
            showCleanupPreview(activity, inviteGroupId, ManagementRepository.singleJson("action", "cleanup"),
                    formatter.format(new Date(times[0])) + " 至 " + formatter.format(new Date(times[1])),
                    "custom", times[0], times[1]);
        }));
        dialog.show();
    }

    public static void addCleanupSection(Activity activity, String groupId, @Nullable JSONObject permissions,
                                         LinearLayout container) {
        // Without both gates no cleanup rows are added at all.
        if (!isCleanupEnabled(permissions) || !ManagementHelper.canManageMessages(permissions)) return;
        ManagementViewHelper.addActionItem(activity, container, "按成员清理消息",
                "浏览或搜索成员，再选择清理范围", R.drawable.ic_im_people, false,
                () -> MemberPicker.open(activity, groupId,
                member -> showCleanupRangeDialog(activity, groupId, "cleanup", member.optString("uid"),
                        ManagementViewHelper.getDisplayName(member))));
        ManagementViewHelper.addActionItem(activity, container, "按时间范围清理消息",
                "预览影响数量后确认", R.drawable.ic_im_settings, false,
                () -> showTimeRangeDialog(activity, groupId));
        container.addView(ManagementHelper.createTextRow(activity,
                "先预览数量，再确认执行。操作者及受保护身份的消息会单独提示，执行期间的新消息保留。"));
        // permissions is non-null here because isCleanupEnabled returned true; only role 2 gets
        // the whole-group clear, sent as action clear_history with range "all" and no bounds.
        if (permissions.optInt("role") == 2) {
            container.addView(ManagementHelper.createTextRow(activity, "危险操作 · 影响全体成员"));
            ManagementViewHelper.addActionItem(activity, container, "清空本群／部落历史",
                    "成员关系保留，对全体成员生效", R.drawable.ic_im_settings, true, () ->
                            new AlertDialog.Builder(activity).setTitle("清空全体历史")
                                    .setMessage("将清理所有成员当前历史，成员关系保留。请先查看影响数量。")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("继续预览", (dialog, which) ->
                                            showCleanupPreview(activity, groupId,
                                                    ManagementRepository.singleJson("action", "clear_history"),
                                                    "本群／部落全体历史", "all", null, null)).show());
        }
    }

    /** 仅限角色 2 打开权限管理页。 */
    public static void showPermissions(Activity activity, String groupId,
                                       @Nullable JSONObject permissions) {
        // Same enabled/phaseTwoEnabled gate as the cleanup section.
        if (!isCleanupEnabled(permissions) || permissions.optInt("role") != 2) return;
        ManagementPermissionsActivity.start(activity, groupId, null, "group");
    }

    /** 先选择清理范围，再进入预览/确认流程。 */
    public static void showCleanupRangeDialog(Activity activity, String gid, String type,
            String targetUid, String targetName) {
        // labels and values are parallel arrays, so the chosen index picks both the display text
        // and the range code.
        String[] labels = new String[] { "最近 24 小时", "最近 7 天", "全部消息" };
        String[] values = new String[] { "24h", "7d", "all" };
        // Passes a check that the activity is neither finishing nor destroyed alongside the choice
        // handler.
        BottomSheetMenus.showOptionMenu(activity, null, "清理 " + targetName + " 的消息", labels, -1,
                () -> !activity.isFinishing() && !activity.isDestroyed(), choice -> {
                    try {
                        // type becomes the action ("cleanup" or "ban_cleanup") and uid names the
                        // member whose messages are targeted.
                        showCleanupPreview(activity, gid,
                                ManagementRepository.singleJson("action", type).put("uid", targetUid),
                                targetName + " · " + labels[choice], values[choice], null, null);
                    } catch (JSONException ignored) { }
                });
    }

    public static void showBanDialog(Activity activity, String groupId, String uid,
            String displayName) {
        LinearLayout content = createDialogLayout(activity);
        content.addView(ManagementHelper.createTextRow(activity,
                "封禁 " + displayName + " 后将移出并禁止重新加入，解封不会自动恢复成员身份。"));
        View checkboxRow = activity.getLayoutInflater().inflate(
                R.layout.item_management_switch, content, false);
        ((TextView) checkboxRow.findViewById(R.id.management_permission_title))
                .setText("同时删除该成员发送的消息");
        checkboxRow.findViewById(R.id.management_permission_detail).setVisibility(View.GONE);
        SwitchCompat deleteMessages = checkboxRow.findViewById(
                R.id.management_permission_switch);
        deleteMessages.setContentDescription("同时删除该成员发送的消息");
        deleteMessages.setChecked(false);
        // Tapping anywhere on the row toggles the switch.
        checkboxRow.setOnClickListener(v -> deleteMessages.performClick());
        content.addView(checkboxRow);
        new AlertDialog.Builder(activity).setTitle("封禁 " + displayName)
                .setView(content).setNegativeButton("取消", null)
                .setPositiveButton("继续", (dialog, which) -> {
                    // Checked sends the ban through the range and preview flow as "ban_cleanup";
                    // unchecked bans directly with confirmation and deletes nothing.
                    if (deleteMessages.isChecked()) {
                        showCleanupRangeDialog(activity, groupId, "ban_cleanup", uid, displayName);
                    } else {
                        ManagementHelper.confirmAndRun(activity, groupId, "ban",
                                ManagementRepository.singleJson("uid", uid),
                                "将封禁并移出 " + displayName + "，禁止重新加入。确认执行？");
                    }
                }).show();
    }

    private static void showDateTimePicker(Activity activity, long[] times, int index,
                                           Runnable renderer) {
        // Seeded from the current value so both pickers open on the existing date and time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times[index]);
        new DatePickerDialog(activity, (view, year, month, day) -> {
            // The date is set first while hour and minute are kept until the time picker answers;
            // cancelling that picker leaves times unchanged.
            calendar.set(year, month, day);
            new TimePickerDialog(activity, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so stored bounds fall on whole minutes,
                // matching the displayed format.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                times[index] = calendar.getTimeInMillis();
                renderer.run();
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** 加载预览并在用户确认后执行。 */
    private static void showCleanupPreview(Activity activity, String groupId, JSONObject body,
            String rangeTitle, String range, Long from, Long to) {
        String expectedActor = ManagementRepository.getOrCreate(activity).getCurrentActor();
        // Tapping Cancel dismisses this dialog, and the callback's isShowing check then discards
        // the preview.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("正在计算影响范围")
                .setMessage("请稍候…").setNegativeButton("取消", null).create();
        dialog.show();
        try {
            // The caller's body object is filled in place with gid, range and any from/to bounds.
            body.put("gid", groupId).put("range", range);
            if (from != null) body.put("from", from);
            if (to != null) body.put("to", to);
            ManagementRepository.getOrCreate(activity).runGroupAction("cleanup_preview", body,
                    (preview, error) -> {
                if (!ManagementHelper.isStillCurrent(activity, expectedActor)
                        || !dialog.isShowing()) return;
                dialog.dismiss();
                if (error != null) {
                    new AlertDialog.Builder(activity).setTitle("无法预览").setMessage(error)
                            .setPositiveButton("知道了", null).show();
                    return;
                }
                // Missing counts read as 0.
                long count = preview.optLong("previewCount");
                long protectedCount = preview.optLong("protectedCount");
                // The action is read back from the body to choose ban-plus-delete wording or plain
                // delete wording.
                boolean includesBan = "ban_cleanup".equals(body.optString("action"));
                // The protected-message line appears only when protectedCount is above 0; the note
                // about exported copies is always appended.
                String message = (includesBan
                        ? "将封禁并移出 " + rangeTitle + "，同时删除" : "将删除 " + rangeTitle + " 中的")
                        + count + " 条消息，对所有成员生效。此操作不可恢复。"
                        + (protectedCount > 0 ? "\n另有 " + protectedCount + " 条受保护消息不会处理。" : "")
                        + "\n已导出、下载或截图的副本不受影响。";
                // Only previewId goes to the execute call, so what was previewed is what the
                // request refers to.
                ManagementHelper.confirmAndRun(activity, groupId, "cleanup_execute",
                        ManagementRepository.singleJson("previewId", preview.optString("previewId")), message);
            });
        } catch (JSONException error) {
            // The progress dialog is closed here because no callback will arrive.
            dialog.dismiss(); Toast.makeText(activity, "预览请求无效", Toast.LENGTH_LONG).show();
        }
    }

    /** 分页查看失败结果。 */
    public static void showFailedResults(Activity activity, String groupId, String operationId, int page) {
        String expectedActor = ManagementRepository.getOrCreate(activity).getCurrentActor();
        try {
            ManagementRepository.getOrCreate(activity).runGroupAction("cleanup_results",
                    ManagementRepository.singleJson("gid", groupId)
                            .put("operationId", operationId).put("list", "failed")
                            .put("page", page).put("pageSize", 30), (result, error) -> {
                        // No isShowing check here, since no dialog exists until the reply is
                        // handled.
                        if (!ManagementHelper.isStillCurrent(activity, expectedActor)) return;
                        StringBuilder message = new StringBuilder();
                        // result can be null when an error is reported, so items is read only from
                        // a non-null result.
                        JSONArray items = result == null ? null : result.optJSONArray("items");
                        if (error != null) message.append(error);
                        else if (items == null || items.length() == 0) message.append("没有失败消息记录");
                        else for (int index = 0; index < items.length(); index++) {
                            JSONObject item = items.optJSONObject(index);
                            message.append(item.optString("messageId")).append("：")
                                    .append(ManagementRepository.toErrorMessage(item.optString("error"))).append('\n');
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                                .setTitle("失败明细 · 第 " + page + " 页").setMessage(message).setNegativeButton("关闭", null);
                        // Offers another page while total exceeds page * 30: total 65 shows it on
                        // page 2 (60) but not page 3 (90).
                        if (result != null && result.optLong("total") > page * 30L)
                            dialog.setPositiveButton("下一页", (ignored, which) -> showFailedResults(activity, groupId, operationId, page + 1));
                        dialog.show();
                    });
        } catch (JSONException ignored) { }
    }

    private static LinearLayout createDialogLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp converted to pixels for the side padding.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.im_surface));
        return layout;
    }
}
