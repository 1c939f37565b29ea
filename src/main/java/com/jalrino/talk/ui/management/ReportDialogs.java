/*
 * Two entry points for spam reports in a group. reportSpam asks for confirmation, checks through
 * loadGroupCapabilities that spamReportsEnabled is true, then sends a report_spam action for one
 * message. showReportList opens a bottom sheet that pages through pending reports 20 at a time.
 * Tapping a report offers moderation through MemberModerationSheet, or resolving it as handled or
 * dismissed followed by a reload from page one. Both flows snapshot the current actor and IM token
 * at the start. They recheck these, plus the caller's activeCheck, before every dialog step and
 * callback, so replies arriving after a session or user change are dropped.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.UserSession;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Member-submitted spam reports and reviewer-only report processing. */
public final class ReportDialogs {
    private ReportDialogs() {
    }

    /**
     * activeCheck is polled at every step. The session key and token are read once here, so any
     * later change counts as a different session.
     */
    public static void reportSpam(
            Activity activity, String groupId, long messageId, BooleanSupplier activeCheck) {
        ManagementRepository repository = ManagementRepository.getOrCreate(activity);
        String sessionKey = repository.getCurrentActor();
        String currentUser = UserSession.getImToken();
        // One check is shared by the dialog button and both repository callbacks, since each can
        // run long after the step before it.
        BooleanSupplier stillCurrent =
                () ->
                        activeCheck.getAsBoolean()
                                && ManagementHelper.isStillCurrent(activity, sessionKey)
                                && Objects.equals(currentUser, UserSession.getImToken());
        if (!stillCurrent.getAsBoolean()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("举报垃圾消息")
                .setMessage("将此消息提交给群主、获授权的群管理员或系统管理员审核。举报不会自动删除消息或封禁成员。")
                .setNegativeButton("取消", null)
                .setPositiveButton(
                        "提交举报",
                        (dialog, which) -> {
                            if (!stillCurrent.getAsBoolean()) {
                                return;
                            }
                            repository.fetchGroupCapabilities(
                                    groupId,
                                    (capabilities, error) -> {
                                        if (!stillCurrent.getAsBoolean()) {
                                            return;
                                        }
                                        // Any failure ends the flow with a toast. It shows the
                                        // repository error text when there is one; otherwise, for
                                        // missing capabilities or a false or absent
                                        // spamReportsEnabled, it shows the fixed not-enabled text.
                                        if (error != null
                                                || capabilities == null
                                                || !capabilities.optBoolean(
                                                "spamReportsEnabled")) {
                                            Toast.makeText(
                                                            activity,
                                                            error == null
                                                                    ? "群内消息举报服务暂未启用"
                                                                    : error,
                                                            Toast.LENGTH_LONG)
                                                    .show();
                                            return;
                                        }
                                        try {
                                            // The payload holds gid and a one-element messageIds
                                            // array. The resulting toast shows the command error
                                            // or the submitted notice.
                                            repository.runGroupAction(
                                                    "report_spam",
                                                    ManagementRepository.singleJson("gid", groupId)
                                                            .put(
                                                                    "messageIds",
                                                                    new JSONArray().put(messageId)),
                                                    (result, commandError) -> {
                                                        if (!stillCurrent.getAsBoolean()) {
                                                            return;
                                                        }
                                                        Toast.makeText(
                                                                        activity,
                                                                        commandError == null
                                                                                ? "举报已提交，管理员可在群管理中处理"
                                                                                : commandError,
                                                                        Toast.LENGTH_LONG)
                                                                .show();
                                                    });
                                        } catch (JSONException ignored) {
                                            // Reached only when building the payload throws
                                            // JSONException, in which case nothing is sent.
                                            Toast.makeText(
                                                            activity,
                                                            "消息无效，请重新选择",
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                        })
                .show();
    }

    public static void showReportList(
            Activity activity, String groupId, BooleanSupplier activeCheck) {
        new ReportListDialog(activity, groupId, activeCheck).open();
    }

    /**
     * State for one open report sheet. pageIndex is the last page loaded successfully, 0 before
     * any. loadToken is bumped on each refresh so replies to older requests are ignored. loading
     * blocks overlapping requests.
     */
    private static final class ReportListDialog {
        final Activity activity;
        final String groupId;
        final BooleanSupplier activeCheck;
        final ManagementRepository repository;
        final String sessionKey;
        final String currentUser;
        final BottomSheetDialog sheet;
        final TextView statusText;
        final LinearLayout listLayout;
        final Button loadMoreButton;
        int pageIndex;
        int loadToken;
        boolean loading;

        /**
         * Builds the whole view tree once. The actor and token captured here define which session
         * this sheet belongs to.
         */
        ReportListDialog(Activity activity, String groupId, BooleanSupplier activeCheck) {
            this.activity = activity;
            this.groupId = groupId;
            this.activeCheck = activeCheck;
            repository = ManagementRepository.getOrCreate(activity);
            sessionKey = repository.getCurrentActor();
            currentUser = UserSession.getImToken();
            sheet = new BottomSheetDialog(activity);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(
                    ManagementViews.dpToPx(activity, 16),
                    0,
                    ManagementViews.dpToPx(activity, 16),
                    ManagementViews.dpToPx(activity, 24));
            root.setBackgroundColor(ContextCompat.getColor(activity, R.color.im_surface));
            root.addView(ManagementHelper.createTextRow(activity, "待处理举报"));
            statusText = ManagementHelper.createTextRow(activity, "");
            root.addView(statusText);
            ScrollView scrollView = new ScrollView(activity);
            listLayout = new LinearLayout(activity);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(listLayout);
            // The list scrolls inside a fixed 360 dp area placed above the load-more and close
            // buttons.
            root.addView(
                    scrollView,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ManagementViews.dpToPx(activity, 360)));
            loadMoreButton = ManagementHelper.createActionButton(activity, "加载更多");
            // Appends the next page. After a failure the same button, relabeled, retries that
            // page.
            loadMoreButton.setOnClickListener(v -> loadPage(false));
            root.addView(loadMoreButton);
            Button doneButton = ManagementHelper.createActionButton(activity, "关闭");
            doneButton.setOnClickListener(v -> sheet.dismiss());
            root.addView(doneButton);
            sheet.setContentView(root);
        }

        void open() {
            if (!activeCheck.getAsBoolean()) {
                return;
            }
            // The sheet must be showing before loadPage runs, because isCurrent requires
            // sheet.isShowing and would otherwise skip the first load.
            sheet.show();
            loadPage(true);
        }

        /**
         * Dismissing the sheet makes this false, which silences every pending callback and dialog
         * step of this sheet.
         */
        boolean isCurrent() {
            return sheet.isShowing()
                    && activeCheck.getAsBoolean()
                    && ManagementHelper.isStillCurrent(activity, sessionKey)
                    && Objects.equals(currentUser, UserSession.getImToken());
        }

        void loadPage(boolean replace) {
            // A call made while a request is in flight is ignored, and that includes a refresh.
            if (!isCurrent() || loading) {
                return;
            }
            // A refresh clears the list and restarts at page 1. The token bump invalidates any
            // reply still addressed to the old list.
            if (replace) {
                pageIndex = 0;
                listLayout.removeAllViews();
                loadToken++;
            }
            loading = true;
            loadMoreButton.setEnabled(false);
            statusText.setText("正在加载举报…");
            // Token and page are captured for the callback. pageIndex only moves forward on
            // success: after page 2, a failed request for page 3 leaves pageIndex at 2, and the
            // retry asks for page 3 again.
            int token = loadToken;
            int requestedPage = pageIndex + 1;
            try {
                repository.runGroupAction(
                        "reports",
                        ManagementRepository.singleJson("gid", groupId)
                                .put("list", "pending")
                                .put("page", requestedPage)
                                .put("pageSize", 20),
                        (result, error) -> {
                            // Replies for a closed sheet or for an older refresh are discarded.
                            if (!isCurrent() || token != loadToken) {
                                return;
                            }
                            loading = false;
                            loadMoreButton.setEnabled(true);
                            if (error != null || result == null) {
                                statusText.setText(error == null ? "举报加载失败" : error);
                                loadMoreButton.setText("重试加载");
                                loadMoreButton.setVisibility(View.VISIBLE);
                                return;
                            }
                            pageIndex = requestedPage;
                            JSONArray items = result.optJSONArray("items");
                            if (items != null) {
                                for (int index = 0; index < items.length(); index++) {
                                    JSONObject item = items.optJSONObject(index);
                                    if (item == null) {
                                        continue;
                                    }
                                    // Falls back from senderName to senderUid, and from summary to
                                    // a label built from the message id.
                                    String sender =
                                            item.optString("senderName", item.optString("senderUid"));
                                    String summary =
                                            item.optString(
                                                    "summary",
                                                    "消息 #" + item.optLong("messageId"));
                                    // Each row's tap handler keeps its own item JSON and passes it
                                    // to handleReport.
                                    ManagementViews.addActionItem(
                                            activity,
                                            listLayout,
                                            sender + " · " + item.optInt("reportCount") + " 人举报",
                                            summary,
                                            R.drawable.ic_im_people,
                                            false,
                                            () -> handleReport(item));
                                }
                            }
                            // The load-more button hides once the loaded pages cover total, using
                            // the same page size of 20 as the request. With total 45 it stays
                            // after page 2 (40) and hides after page 3 (60). With total 0 it hides
                            // after page 1.
                            long total = result.optLong("total");
                            statusText.setText(total == 0 ? "暂无待处理举报" : "共 " + total + " 条消息待处理");
                            loadMoreButton.setText("加载更多");
                            loadMoreButton.setVisibility(
                                    pageIndex * 20L >= total ? View.GONE : View.VISIBLE);
                        });
            } catch (JSONException ignored) {
                // A payload error never reaches the repository, so loading is reset here instead
                // of in the callback.
                loading = false;
                statusText.setText("无法加载举报");
                loadMoreButton.setEnabled(true);
            }
        }

        /**
         * Menu index 0 opens member moderation, 1 resolves the report as handled and 2 as
         * dismissed. Indexes 1 and 2 share one confirmation dialog.
         */
        void handleReport(JSONObject report) {
            if (!isCurrent()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("处理举报")
                    .setItems(
                            new String[] {"处理这条消息", "标记为已处理", "忽略举报"},
                            (dialog, which) -> {
                                if (!isCurrent()) {
                                    return;
                                }
                                if (which == 0) {
                                    // The moderation sheet receives this sheet's liveness check
                                    // and a callback that reloads the list from page 1.
                                    MemberModerationSheet.show(
                                            activity,
                                            groupId,
                                            report.optString("senderUid"),
                                            report.optLong("messageId"),
                                            report.optString("summary"),
                                            this::isCurrent,
                                            () -> loadPage(true));
                                    return;
                                }
                                new AlertDialog.Builder(activity)
                                        .setTitle(which == 1 ? "标记已处理？" : "忽略这条举报？")
                                        .setMessage(
                                                which == 1
                                                        ? "仅更新举报处理状态；请确认相关消息或成员已处理。"
                                                        : "不删除消息、不处罚成员，并结束本条举报。")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton(
                                                "确认",
                                                (confirmDialog, confirmWhich) -> {
                                                    if (!isCurrent()) {
                                                        return;
                                                    }
                                                    try {
                                                        // Resolves only this report's message id, with
                                                        // action handled for index 1 or dismissed for index
                                                        // 2.
                                                        repository.runGroupAction(
                                                                "report_resolve",
                                                                ManagementRepository.singleJson("gid", groupId)
                                                                        .put(
                                                                                "messageIds",
                                                                                new JSONArray()
                                                                                        .put(
                                                                                                report
                                                                                                        .optLong(
                                                                                                                "messageId")))
                                                                        .put(
                                                                                "action",
                                                                                which == 1
                                                                                        ? "handled"
                                                                                        : "dismissed"),
                                                                (ignored, resolveError) -> {
                                                                    if (!isCurrent()) {
                                                                        return;
                                                                    }
                                                                    // On error the list is left as it is; on success it
                                                                    // reloads from page 1.
                                                                    if (resolveError != null) {
                                                                        Toast.makeText(
                                                                                        activity,
                                                                                        resolveError,
                                                                                        Toast
                                                                                                .LENGTH_LONG)
                                                                                .show();
                                                                    } else {
                                                                        loadPage(true);
                                                                    }
                                                                });
                                                    } catch (JSONException ignored) {
                                                        Toast.makeText(
                                                                        activity,
                                                                        "举报信息已失效",
                                                                        Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                })
                                        .show();
                            })
                    .show();
        }
    }
}
