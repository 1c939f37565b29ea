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

/**
 * Builds the cleanup, ban and failed-detail dialogs. Network callbacks check the user id captured
 * when each flow starts, so results that arrive after an account switch are dropped.
 */
public final class ManagementDialogs {

    private ManagementDialogs() {
    }

    /**
     * Cleanup needs both "enabled" and "phaseTwoEnabled" in permissions. A null permissions object
     * counts as disabled.
     */
    private static boolean isCleanupEnabled(JSONObject permissions) {
        return permissions != null
                && permissions.optBoolean("enabled")
                && permissions.optBoolean("phaseTwoEnabled");
    }

    private static void showMemberCleanupDialog(Activity activity, String groupId) {
        // Captured before any request so the callback can tell if the account changed while the
        // search was running.
        String authority = ManagementRepository.getOrCreate(activity).getCurrentActor();
        LinearLayout layout = createDialogLayout(activity);
        layout.addView(ManagementDialogs2.createInfoText(activity, "搜索昵称或 Mina 号"));
        EditText search = new EditText(activity);
        search.setSingleLine(true);
        layout.addView(search);
        AlertDialog searchDialog = new AlertDialog.Builder(activity)
                .setTitle("选择成员")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("搜索", null)
                .create();
        // The click handler is replaced after show so that failed input keeps the dialog open.
        // AlertDialog's default positive button always dismisses, and getButton returns the button
        // only once the dialog is shown.
        searchDialog.setOnShowListener(shown -> searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(click -> {
            String query = search.getText().toString().trim();
            if (query.isEmpty()) {
                search.setError("请输入昵称或 Mina 号");
                return;
            }
            // Disabled while the request runs so repeated taps cannot send overlapping searches.
            // Every result path below enables it again.
            searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            try {
                JSONObject request = ManagementRepository.singleJson("gid", groupId)
                        .put("q", query)
                        .put("pageSize", 50);
                ManagementRepository.getOrCreate(activity).runGroupAction("members", request, (response, error) -> {
                    // Drops the result if the account changed or the user closed the search
                    // dialog.
                    if (!ManagementDialogs2.isStillCurrent(activity, authority) || !searchDialog.isShowing()) return;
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
                        // The label falls back to uid when displayName is absent, for example
                        // "uid42 · " plus the Mina id.
                        names[index] = item.optString("displayName", item.optString("uid")) + " · " + item.optString("minaId");
                    }
                    searchDialog.dismiss();
                    new AlertDialog.Builder(activity)
                            .setTitle("选择清理对象")
                            .setItems(names, (picker, which) -> {
                                // which indexes items directly, because names was filled in the
                                // same order.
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
        // The default range is the last 24 hours ending now: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long[] times = {System.currentTimeMillis() - 24L * 60L * 60L * 1000L, System.currentTimeMillis()};
        // Locale.ROOT keeps the digits and pattern independent of the device language. Times still
        // render in the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        TextView timeText = ManagementDialogs2.createInfoText(activity, "");
        layout.addView(timeText);
        LinearLayout rows = ManagementViews.createCardLayout(activity);
        layout.addView(rows);
        // Rebuilds the start/end rows after a picker changes either time.
        Runnable[] bind = new Runnable[1];
        bind[0] = () -> {
            rows.removeAllViews();
            ManagementViews.addActionItem(activity, rows, "开始时间", format.format(new Date(times[0])),
                    R.drawable.ic_im_settings, false, () -> showDateTimePicker(activity, times, 0, bind[0]));
            ManagementViews.addActionItem(activity, rows, "结束时间", format.format(new Date(times[1])),
                    R.drawable.ic_im_settings, false, () -> showDateTimePicker(activity, times, 1, bind[0]));
        };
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
            // Equal start and end times are accepted; only a reversed range is rejected.
            if (times[1] < times[0]) {
                timeText.setText("结束时间不能早于开始时间");
                return;
            }
            dialog.dismiss();
            // The custom range goes through the same preview as member cleanup, with from/to added
            // by previewCleanup.
            JSONObject request = ManagementRepository.singleJson("action", "cleanup");
            previewCleanup(activity, groupId, request,
                    format.format(new Date(times[0])) + " 至 " + format.format(new Date(times[1])), "custom",
                    times[0], times[1]);
        }));
        dialog.show();
    }

    public static void addCleanupActions(Activity activity, String groupId,
                                         JSONObject permissions, LinearLayout layout) {
        // Nothing is added unless cleanup is enabled and the caller may manage messages.
        if (!isCleanupEnabled(permissions) || !ManagementDialogs2.canManageMessages(permissions)) return;
        ManagementViews.addActionItem(activity, layout, "按成员清理消息", "先选择成员，再选择时间范围",
                R.drawable.ic_im_people, false, () -> showMemberCleanupDialog(activity, groupId));
        ManagementViews.addActionItem(activity, layout, "按时间范围清理消息", "预览影响数量后确认",
                R.drawable.ic_im_settings, false, () -> showTimeRangeCleanupDialog(activity, groupId));
        layout.addView(ManagementDialogs2.createInfoText(activity,
                "先预览数量，再确认执行。操作者及受保护身份的消息会单独提示，执行期间的新消息保留。"));
        // The clear-all action appears only for role 2, and it still goes through a preview before
        // any confirm.
        if (permissions.optInt("role") == 2) {
            layout.addView(ManagementDialogs2.createInfoText(activity, "危险操作 · 影响全体成员"));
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

    public static void showMessageRangeDialog(Activity activity, String groupId, String action,
                                              String targetUid, String targetLabel) {
        // labels and ranges are parallel arrays. The tapped index picks both, so their order must
        // stay aligned.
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

    public static void showBanDialog(Activity activity, String groupId, String targetUid, String targetLabel) {
        LinearLayout layout = createDialogLayout(activity);
        layout.addView(ManagementDialogs2.createInfoText(activity,
                "封禁 " + targetLabel + " 后将移出并禁止重新加入，解封不会自动恢复成员身份。"));
        View switchRow = activity.getLayoutInflater()
                .inflate(R.layout.item_management_switch, layout, false);
        ((TextView) switchRow.findViewById(R.id.management_permission_title))
                .setText("同时删除该成员发送的消息");
        switchRow.findViewById(R.id.management_permission_detail).setVisibility(View.GONE);
        SwitchCompat deleteSwitch = switchRow.findViewById(R.id.management_permission_switch);
        deleteSwitch.setContentDescription("同时删除该成员发送的消息");
        deleteSwitch.setChecked(false);
        // Tapping anywhere on the row toggles the switch through performClick, so the switch's own
        // click handling still runs.
        switchRow.setOnClickListener(row -> deleteSwitch.performClick());
        layout.addView(switchRow);
        new AlertDialog.Builder(activity)
                .setTitle("封禁 " + targetLabel)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("继续", (dialog, which) -> {
                    // When deletion is requested, the ban goes through the range picker and
                    // preview as "ban_cleanup". Otherwise it is confirmed directly as a plain
                    // "ban".
                    if (deleteSwitch.isChecked()) {
                        showMessageRangeDialog(activity, groupId, "ban_cleanup", targetUid, targetLabel);
                    } else {
                        ManagementDialogs2.confirmAction(activity, groupId, "ban",
                                ManagementRepository.singleJson("uid", targetUid),
                                "将封禁并移出 " + targetLabel + "，禁止重新加入。确认执行？");
                    }
                })
                .show();
    }

    /**
     * Opens a date picker, then a time picker, both editing times[index], then calls refresh.
     * Backing out of either picker leaves the value unchanged.
     */
    private static void showDateTimePicker(Activity activity, long[] times, int index, Runnable refresh) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times[index]);
        new DatePickerDialog(activity, (view, year, month, day) -> {
            // The DatePicker month is zero-based, which matches Calendar.set.
            calendar.set(year, month, day);
            new android.app.TimePickerDialog(activity, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so each bound lands exactly on the chosen
                // minute.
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
        // 20 dp in pixels, for example density 2.0 gives 40 px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.im_surface));
        return layout;
    }

    private static void previewCleanup(Activity activity, String groupId, JSONObject request,
                                       String targetLabel, String range, Long startMillis,
                                       Long endMillis) {
        String authority = ManagementRepository.getOrCreate(activity).getCurrentActor();
        // Its cancel button only dismisses it. The callback then sees it is not showing and
        // discards the result.
        AlertDialog loading = new AlertDialog.Builder(activity)
                .setTitle("正在计算影响范围")
                .setMessage("请稍候…")
                .setNegativeButton("取消", null)
                .create();
        loading.show();
        try {
            // The caller's request object is mutated in place. from/to are sent only for the
            // custom time range.
            request.put("gid", groupId).put("range", range);
            if (startMillis != null) request.put("from", startMillis);
            if (endMillis != null) request.put("to", endMillis);
            ManagementRepository.getOrCreate(activity).runGroupAction("cleanup_preview", request, (response, error) -> {
                // Ignore results that arrive after the account changed or the user cancelled.
                if (!ManagementDialogs2.isStillCurrent(activity, authority) || !loading.isShowing()) return;
                loading.dismiss();
                if (error != null) {
                    new AlertDialog.Builder(activity).setTitle("无法预览").setMessage(error)
                            .setPositiveButton("知道了", null).show();
                    return;
                }
                long previewCount = response.optLong("previewCount");
                long protectedCount = response.optLong("protectedCount");
                // Only "ban_cleanup" changes the wording. Every other action uses the plain
                // deletion message.
                boolean ban = "ban_cleanup".equals(request.optString("action"));
                String message = (ban ? "将封禁并移出 " + targetLabel + "，同时删除" : "将删除 " + targetLabel + " 中的")
                        + previewCount + " 条消息，对所有成员生效。此操作不可恢复。"
                        + (protectedCount > 0 ? "\n另有 " + protectedCount + " 条受保护消息不会处理。" : "")
                        + "\n已导出、下载或截图的副本不受影响。";
                // Execution refers to the server-side preview by its id rather than resending the
                // criteria, so it runs what was previewed.
                JSONObject confirmRequest = ManagementRepository.singleJson("previewId",
                        response.optString("previewId"));
                ManagementDialogs2.confirmAction(activity, groupId, "cleanup_execute", confirmRequest, message);
            });
        } catch (JSONException ignored) {
            loading.dismiss();
            Toast.makeText(activity, "预览请求无效", Toast.LENGTH_LONG).show();
        }
    }

    public static void openManagementPermissions(Activity activity, String groupId, JSONObject permissions) {
        // Permission settings open only for role 2 with cleanup enabled.
        if (!isCleanupEnabled(permissions) || permissions.optInt("role") != 2) return;
        ManagementPermissionsActivity.start(activity, groupId, null, "group");
    }

    public static void showFailedDetails(Activity activity, String groupId, String operationId, int page) {
        String authority = ManagementRepository.getOrCreate(activity).getCurrentActor();
        try {
            ManagementRepository.getOrCreate(activity).runGroupAction("cleanup_results",
                    ManagementRepository.singleJson("gid", groupId)
                            .put("operationId", operationId).put("list", "failed")
                            .put("page", page).put("pageSize", 30),
                    (response, error) -> {
                        // There is no loading dialog here, so only the account check applies.
                        if (!ManagementDialogs2.isStillCurrent(activity, authority)) return;
                        StringBuilder message = new StringBuilder();
                        // response may be null when error is set.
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
                        // A next page is offered while total exceeds the rows covered so far, for
                        // example page 1 with total 31. The 30 must match pageSize above. 30L
                        // keeps the product in long.
                        if (response != null && response.optLong("total") > page * 30L) {
                            dialog.setPositiveButton("下一页", (d, w) -> showFailedDetails(activity, groupId, operationId, page + 1));
                        }
                        dialog.show();
                    });
        } catch (JSONException ignored) {
        }
    }
}
