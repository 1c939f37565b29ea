/*
 * Static helpers for the group-management UI. They read a capabilities JSON object (role, enabled
 * flag, permission lists, server time) to decide which actions to offer, build member-management
 * bottom sheets and confirmation dialogs, and save operations through ManagementRepository. After
 * saving, they poll for results and turn the returned operation JSON into summary text. Every
 * asynchronous callback first checks that the activity is alive and that the repository's current
 * actor is still the one captured when the flow began, so a result that arrives after an account
 * switch or teardown is dropped.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.baserx.RxManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.chat.ManagementPermissions;
import com.jalrino.talk.ui.account.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; all state travels in the JSON arguments, in ManagementRepository and
 * in values captured by lambdas.
 */
public final class ManagementHelper {
    /**
     * The private constructor prevents instantiation, because every member is static.
     */
    private ManagementHelper() {}

    /**
     * Callers capture the actor before starting async work and pass it here in each callback. A
     * finishing or destroyed activity, or a different current actor, makes the stale result be
     * ignored.
     */
    public static boolean isStillCurrent(Activity activity, String actor) {
        return !activity.isFinishing() && !activity.isDestroyed()
            && actor.equals(ManagementRepository.getOrCreate(activity).getCurrentActor());
    }

    /**
     * Performs a group-level check with no particular target: it passes the fixed actor "viewer",
     * a null target uid and target role -1 to ManagementPolicy. A null capabilities object always
     * yields false.
     */
    public static boolean hasPermission(JSONObject capabilities, String permission) {
        return capabilities != null && ManagementPolicy.isAllowed(
            capabilities.optBoolean("enabled"), capabilities.optInt("role", -1),
            capabilities.optBoolean("isSystemAdmin"), getSystemPermissions(capabilities), "viewer", null, -1, permission);
    }

    /**
     * Either of two routes grants report access: full message management, or the separate
     * "reports" permission.
     */
    public static boolean canAccessReports(JSONObject capabilities) {
        return canManageMessages(capabilities) || hasPermission(capabilities, "reports");
    }

    /**
     * Capabilities must be non-null here. A missing "permissions" array gives an empty list, and
     * each entry is read with optString, so a non-string element is stored as its string form.
     */
    public static List<String> getPermissions(JSONObject capabilities) {
        List<String> result = new ArrayList<>();
        JSONArray array = capabilities.optJSONArray("permissions");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optString(i));
            }
        }
        return result;
    }

    /**
     * Role 2 is enough without any permission entry. Other roles need "messages" in the
     * permissions array, and the enabled flag must be true either way.
     */
    public static boolean canManageMessages(JSONObject capabilities) {
        return capabilities != null && capabilities.optBoolean("enabled")
            && (capabilities.optInt("role") == 2 || getPermissions(capabilities).contains("messages"));
    }

    /**
     * Turns a finished operation into user-facing text, used both for the final dialog and for the
     * toast on a failed or partial delete.
     */
    static String buildResultSummary(JSONObject operation) {
        String action = operation.optString("action");
        // When the authority source is "system", the mute and unmute wording switches to the
        // system-mute variant.
        boolean systemAdmin = "system".equals(operation.optString("authoritySource"));
        // Negative counts are clamped to zero so the text never shows a negative number.
        long success = Math.max(0, operation.optLong("successCount"));
        long failed = Math.max(0, operation.optLong("failureCount"));
        // A "previewId" key marks a phase-two cleanup operation, and such operations are always
        // reported as message counts, whatever their status.
        boolean phaseTwo = operation.has("previewId");
        boolean cleanup = "ban_cleanup".equals(action);
        boolean cleanupDone = cleanup && operation.optBoolean("banDone");
        StringBuilder message = new StringBuilder();
        // For ban_cleanup, the ban outcome comes first as its own line, followed by the cleanup
        // counts.
        if (cleanup) message.append(cleanupDone ? "已封禁并移出该成员\n" : "封禁未完成\n");
        if (phaseTwo) {
            // When the ban finished, one success belongs to the ban itself and is subtracted. For
            // example, successCount 6 with banDone true reports 5 messages cleared; the clamp
            // keeps 0 successes at 0.
            message.append("已清理 ").append(Math.max(0, success - (cleanupDone ? 1 : 0)))
                .append(" 条消息，失败 ").append(failed).append(" 项");
        } else if ("succeeded".equals(operation.optString("status")) && failed == 0) {
            // Short per-action wording is used only for a fully successful operation; any failure
            // or other status falls through to the generic success and failure counts.
            if ("mute".equals(action)) message.append(systemAdmin ? "已设置系统禁言" : "已设置禁言");
            else if ("unmute".equals(action)) message.append(systemAdmin ? "已解除系统禁言" : "已解除禁言");
            else if ("kick".equals(action)) message.append("已将该成员移出群组");
            else if ("delete".equals(action)) message.append("已删除 ").append(success).append(" 条消息");
            else message.append("操作已完成");
        } else {
            // Covers failed, partial and pending operations, as well as succeeded operations that
            // still report failures.
            message.append("成功 ").append(success).append(" 项，失败 ").append(failed).append(" 项");
        }
        // Failure reasons come from result items whose "success" is false, mapped through
        // ManagementRepository.toErrorMessage, with a generic default when "error" is missing.
        JSONArray results = operation.optJSONArray("results");
        int shown = 0;
        if (failed > 0 && results != null) {
            // List at most five failure reasons
            for (int i = 0; i < results.length() && shown < 5; i++) {
                JSONObject item = results.optJSONObject(i);
                if (item != null && !item.optBoolean("success")) {
                    message.append("\n").append(ManagementRepository.toErrorMessage(item.optString("error", "操作失败")));
                    shown++;
                }
            }
        }
        // The extra hint appears only when the five-reason cap was actually hit and more failures
        // remain. For example, failureCount 8 with 8 failing items shows 5 reasons plus the hint;
        // with only 3 failing items listed, 3 are shown and no hint is added.
        if (failed > shown && shown == 5) message.append("\n其余失败原因可在明细查看");
        return message.toString();
    }

    /**
     * Estimates the current server clock from the last capabilities response; with null
     * capabilities the device wall clock is returned.
     */
    public static long getServerTimeMillis(JSONObject capabilities) {
        long now = System.currentTimeMillis();
        if (capabilities == null) return now;
        // Server time advanced by the time elapsed since the capabilities were received
        long receivedAt = capabilities.optLong("_receivedAt", SystemClock.elapsedRealtime());
        // With no "_receivedAt" value the default equals the current elapsed time, so elapsed is
        // 0. For example, serverTime 1,000,000 received at elapsed 5,000 and read at elapsed 8,000
        // gives 1,003,000. The clamp to zero keeps a receipt time from the future from pulling the
        // result backwards.
        long elapsed = Math.max(0, SystemClock.elapsedRealtime() - receivedAt);
        // Without "serverTime" the fallback is the device wall clock, still advanced by the
        // elapsed value.
        return capabilities.optLong("serverTime", now) + elapsed;
    }

    /**
     * Unlike getPermissions, this accepts null capabilities and returns an empty list.
     */
    public static List<String> getSystemPermissions(JSONObject capabilities) {
        List<String> permissions = new ArrayList<>();
        JSONArray array = capabilities == null ? null : capabilities.optJSONArray("systemPermissions");
        if (array != null) for (int i = 0; i < array.length(); i++) permissions.add(array.optString(i));
        return permissions;
    }

    /**
     * The target-aware form of hasPermission: the actor, the target uid and the target role are
     * all forwarded to ManagementPolicy, so the same permission can be allowed for one member and
     * denied for another.
     */
    public static boolean hasPermissionFor(
        JSONObject capabilities, String actorUid, String targetUid, int targetRole, String permission) {
        return capabilities != null && ManagementPolicy.isAllowed(
            capabilities.optBoolean("enabled"), capabilities.optInt("role", -1),
            capabilities.optBoolean("isSystemAdmin"), getSystemPermissions(capabilities),
            actorUid, targetUid, targetRole, permission);
    }

    /**
     * Since && binds tighter than ||, role 1 or 2 alone qualifies, while role 0 also needs
     * isSystemAdmin and at least one system permission. All of this applies only when the enabled
     * flag is true.
     */
    public static boolean isManager(JSONObject capabilities) {
        return capabilities != null && capabilities.optBoolean("enabled")
            && (capabilities.optInt("role", -1) == 1
            || capabilities.optInt("role", -1) == 2
            || capabilities.optInt("role", -1) == 0
                && capabilities.optBoolean("isSystemAdmin") && !getSystemPermissions(capabilities).isEmpty());
    }

    /**
     * Plain message row used for loading, empty and error states inside the sheet; the padding is
     * 16dp on every side.
     */
    static TextView createTextRow(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary));
        view.setTextSize(15f);
        int padding = ManagementViewHelper.dpToPx(activity, 16);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * True with message-management rights or the narrower "delete" permission.
     * deleteMessagesWithCallback uses the difference between this and canManageMessages to choose
     * its dialog.
     */
    public static boolean canDeleteMessages(JSONObject capabilities) {
        return canManageMessages(capabilities) || hasPermission(capabilities, "delete");
    }

    /**
     * The minimum height is 48dp converted to pixels with the display density.
     */
    static android.widget.Button createActionButton(Activity activity, String label) {
        android.widget.Button button = new android.widget.Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        button.setMinHeight((int)(48 * activity.getResources().getDisplayMetrics().density));
        button.setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary));
        return button;
    }

    /**
     * Null capabilities yield an immutable empty list. Otherwise the actor, the target and both
     * permission lists are handed to ModActionList, which decides the allowed action names.
     */
    public static List<String> getMemberActions(
        JSONObject capabilities, String actor, JSONObject member) {
        if (capabilities == null) return Collections.emptyList();
        return ModActionList.allowedActions(
            capabilities.optBoolean("enabled"), capabilities.optBoolean("phaseTwoEnabled"),
            capabilities.optInt("role", -1), getPermissions(capabilities), actor, member.optString("uid"),
            member.optInt("role", -1), member.optBoolean("banned"), capabilities.optBoolean("isSystemAdmin"),
            getSystemPermissions(capabilities));
    }

    /**
     * Only messages with direction 1 are considered. The recall window is measured against the
     * estimated server time rather than the device clock, and compares the logged-in user id with
     * the sender.
     */
    public static boolean canRevokeMessage(QueryMessageBean message, JSONObject capabilities) {
        return message.getDirection() == 1
            && ManagementRules.isWithinRecallWindow(
                ChatManager.Instance().getUserId(), message.getFrom(),
                message.getSendTime(), getServerTimeMillis(capabilities));
    }


    /**
     * Fetches the saved operation's state once per call. Repeated querying happens only when the
     * user presses the query button, which calls this method again with the same operation id.
     */
    public static void pollQueryResult(Activity activity, String groupId, String operationId) {
        ManagementRepository repo = ManagementRepository.getOrCreate(activity);
        // The actor is captured before the async call so the callback can tell whether the account
        // changed meanwhile.
        String actor = repo.getCurrentActor();
        repo.retryOperation(operationId, (operation, error) -> {
            if (!isStillCurrent(activity, actor)) return;
            // A rejection recorded in the repository takes priority over the generic pending
            // dialog and ends the flow without offering another query.
            if (error != null && "rejected".equals(repo.getOperationStatus(operationId))) {
                new AlertDialog.Builder(activity).setTitle("服务拒绝操作")
                    .setMessage(error + "。正在重新加载管理权限，请检查成员状态后重新确认。")
                    .setPositiveButton("知道了", null).show();
                return;
            }
            // Errors, a missing operation and a "pending" status all lead to the "result pending"
            // dialog, where the user can query again.
            if (error != null || operation == null || "pending".equals(operation.optString("status"))) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("结果待确认");
                if (error == null) {
                    // Phase-two operations show progress counts, with the ban's own success
                    // subtracted exactly as buildResultSummary does it. Other operations get a
                    // fixed "still running" text.
                    error = operation != null && operation.has("previewId")
                        ? (operation.optBoolean("banDone") ? "封禁已成功。\n" : "")
                            + "消息清理正在执行：成功 "
                            + Math.max(0, operation.optLong("successCount")
                                - (operation.optBoolean("banDone") ? 1 : 0))
                            + " 条，失败 " + operation.optLong("failureCount") + " 项。查询不会重复执行。"
                        : "操作仍在执行，查询不会重复执行。";
                }
                // The positive button starts the next round of this same polling method.
                dialog.setMessage(error).setNegativeButton("稍后查询", null)
                    .setPositiveButton("查询结果", (confirmDialog, confirmWhich)
                        -> pollQueryResult(activity, groupId, operationId)).show();
                return;
            }
            String summary = buildResultSummary(operation);
            AlertDialog.Builder result = new AlertDialog.Builder(activity)
                .setTitle("succeeded".equals(operation.optString("status")) ? "操作完成" : "操作结果")
                .setMessage(summary).setPositiveButton("知道了", null);
            // A failure-details button is offered only for phase-two cleanups that report
            // failures, and it opens the first page of failed messages.
            if (operation.has("previewId") && operation.optLong("failureCount") > 0) {
                result.setNeutralButton("失败明细",
                    (detailDialog, detailWhich) -> GroupCleanupDialogs.showFailedResults(
                        activity, groupId, operationId, 1));
            }
            result.show();
            // Runs only on a final result, after the dialog is shown; the pending and rejected
            // branches return earlier.
            repo.markPriority(groupId);
        });
    }

    /**
     * Checks in priority order: ban, then system mute, then personal mute. The first matching
     * state wins, so a banned member never shows mute details.
     */
    public static String describeMuteStatus(JSONObject member, long now) {
        if (member.optBoolean("banned")) return "已封禁；解封不会自动加入";
        // A missing value reads as 0, which is never after a real now, so no system mute is
        // reported.
        long systemUntil = member.optLong("systemMutedUntil");
        // -1 is treated as a permanent mute, before any time comparison.
        if (systemUntil == -1L) return "系统禁言：永久";
        if (systemUntil > now) return "系统禁言至 " + new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(systemUntil));
        // An expired or missing system mute falls through to the personal mute fields.
        long until = member.optLong("muteUntil", 0);
        if (until == -1L) return "个人禁言：永久";
        if (until > now) return "个人禁言至 " + new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(until));
        // Also returned when the personal mute has already expired.
        return "未被个人禁言";
    }

    /**
     * Entry point for the member list; the source tag is fixed to "members".
     */
    public static void showMemberManagement(Activity activity, String groupId, String uid) {
        showMemberSheet(activity, groupId, uid, "members");
    }

    /**
     * Shows the sheet right away with a loading row, then loads capabilities and then the member
     * record. Each callback replaces the sheet's rows, and is skipped if the sheet was closed or
     * the actor changed.
     */
    public static void showMemberSheet(Activity activity, String groupId, String uid, String source) {
        ManagementRepository repo = ManagementRepository.getOrCreate(activity);
        String actor = repo.getCurrentActor();
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ManagementViewHelper.dpToPx(activity, 20);
        root.setPadding(pad, ManagementViewHelper.dpToPx(activity, 12), pad,
            ManagementViewHelper.dpToPx(activity, 24));
        root.setBackgroundColor(ContextCompat.getColor(activity, R.color.im_surface));
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(root);
        sheet.setContentView(scrollView);
        // A placeholder is shown before the network calls so the sheet is never empty while
        // loading.
        root.addView(createTextRow(activity, "正在加载成员…"));
        sheet.show();

        repo.fetchGroupCapabilities(groupId, (capabilities, error) -> {
            // A dismissed sheet also cancels the update, so no views are added to a closed dialog.
            if (!isStillCurrent(activity, actor) || !sheet.isShowing()) return;
            // Without capabilities, or with management disabled, the server error is shown, or a
            // generic text when there is none.
            if (error != null || capabilities == null || !capabilities.optBoolean("enabled")) {
                root.removeAllViews();
                root.addView(createTextRow(activity, error == null
                    ? "当前无法管理此成员" : error));
                return;
            }
            // Members without management access still get a mention shortcut, but only inside a
            // conversation and not for themselves.
            if (!ManagementPermissions.hasManagementAccess(
                capabilities.optBoolean("enabled"), capabilities.optInt("role", -1),
                capabilities.optBoolean("isSystemAdmin"), getSystemPermissions(capabilities))) {
                root.removeAllViews();
                if (activity instanceof ConversationActivity
                    && !actor.equals(uid)) {
                    ManagementViewHelper.addActionItem(activity, root, "@提及", "",
                        R.drawable.ic_im_people, false, () -> {
                            sheet.dismiss();
                            // The mention is posted as a "mentionIds" event carrying the uid.
                            new RxManager().post("mentionIds", uid);
                        });
                }
                return;
            }
            try {
                // singleJson(...).put can throw JSONException, which is why this request sits in a
                // try block with an error row.
                repo.runGroupAction("member",
                    ManagementRepository.singleJson("gid", groupId).put("uid", uid), (member, memberError) -> {
                        if (!isStillCurrent(activity, actor) || !sheet.isShowing()) return;
                        root.removeAllViews();
                        // A response without a "member" object is read as the member having left
                        // the group.
                        JSONObject target = member == null ? null : member.optJSONObject("member");
                        if (target == null) {
                            root.addView(createTextRow(activity, memberError == null
                                ? "成员已离群，请刷新列表" : memberError));
                            return;
                        }
                        // The member response's own serverTime is used for the member card, while
                        // the unmute decision below uses the estimated capabilities clock.
                        long serverNow = member.optLong("serverTime");
                        // The actor's role is passed only when the capabilities contain a "role"
                        // key; otherwise null.
                        ManagementViewHelper.putGroupExtras(target, groupId, capabilities.has("role")
                            ? capabilities.optInt("role", -1) : null);
                        String targetName = ManagementViewHelper.getDisplayName(target);
                        LinearLayout identity = ManagementViewHelper.createCardLayout(activity);
                        root.addView(identity);
                        ManagementViewHelper.addMemberItem(activity, identity,
                            target, serverNow, () -> {}, true);
                        LinearLayout basicActions = ManagementViewHelper.createCardLayout(activity);
                        LinearLayout dangerActions = ManagementViewHelper.createCardLayout(activity);
                        // A 12dp top margin stands between the cards.
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowParams.topMargin = ManagementViewHelper.dpToPx(activity, 12);
                        root.addView(basicActions, rowParams);
                        // The second card gets a copy of the layout params, so the two cards do
                        // not share one params object.
                        root.addView(dangerActions, new LinearLayout.LayoutParams(rowParams));
                        if (activity instanceof ConversationActivity && !actor.equals(uid)) {
                            ManagementViewHelper.addActionItem(activity, basicActions, "@ 成员", "",
                                R.drawable.ic_im_people, false, () -> {
                                    sheet.dismiss();
                                    new RxManager().post("mentionIds", uid);
                                });
                        }
                        List<String> actions = getMemberActions(capabilities, actor, target);
                        // Reports whether this actor may apply a system mute to the target. It
                        // chooses both the labels and which mute the unmute offer checks.
                        boolean systemMute = hasPermissionFor(capabilities, actor, uid,
                            target.optInt("role", -1), "mute");
                        long systemUntil = target.optLong("systemMutedUntil");
                        // -1 counts as an ongoing permanent system mute; otherwise the end time is
                        // compared with the estimated server time.
                        boolean systemActive = systemUntil == -1L
                            || systemUntil > getServerTimeMillis(capabilities);
                        // Offer unmute only while the mute this actor controls is in effect
                        if (actions.contains("mute") && (systemMute
                            ? systemActive : !systemActive && !target.optBoolean("allowMessages", true))) {
                            // For example, a group admin without system rights sees unmute only
                            // when no system mute is active and allowMessages is false. A system
                            // admin sees it only while a system mute is active. The list from
                            // getMemberActions is modified here.
                            actions.add("unmute");
                        }
                        // Labels and click handlers are both chosen by action name. The final else
                        // and the default case cover both "mute" and "unmute".
                        for (String action : actions) {
                            String actionLabel;
                            if ("set_admin".equals(action)) actionLabel = "设为管理员";
                            else if ("grant".equals(action)) actionLabel = "编辑管理员权限";
                            else if ("cancel_admin".equals(action)) actionLabel = "取消管理员身份";
                            else if ("member_permissions".equals(action)) actionLabel = "更改权限";
                            else if ("cleanup".equals(action)) actionLabel = "清理该成员消息";
                            else if ("kick".equals(action)) actionLabel = "从群组中移除";
                            else if ("ban".equals(action)) actionLabel = "封禁成员";
                            else if ("unban".equals(action)) actionLabel = "解除封禁";
                            else if ("unmute".equals(action)) actionLabel = systemMute ? "解除系统禁言" : "解除禁言";
                            else actionLabel = systemMute ? "系统禁言" : "禁言";
                            // Only kick, ban and cancel_admin go into the danger card with the
                            // danger style; everything else goes into the basic card.
                            boolean dangerous = Arrays.asList("kick", "ban", "cancel_admin").contains(action);
                            ManagementViewHelper.addActionItem(activity,
                                dangerous ? dangerActions : basicActions, actionLabel, "",
                                dangerous ? R.drawable.ic_im_user_profile_legacy
                                    : R.drawable.ic_im_settings, dangerous, () -> {
                                    // The sheet is dismissed before any follow-up screen or dialog
                                    // opens.
                                    sheet.dismiss();
                                    switch (action) {
                                        case "set_admin":
                                            // Promotion needs server support for assigning admins
                                            // together with permissions; without it, a toast is
                                            // shown instead.
                                            if (!capabilities.optBoolean("adminAssignmentWithPermissions")) {
                                                Toast.makeText(activity,
                                                    "请先更新配套管理服务", Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                            ManagementPermissionsActivity.start(
                                                activity, groupId, uid, "promote");
                                            break;
                                        case "grant":
                                            ManagementPermissionsActivity
                                                .start(activity, groupId, uid, "admin");
                                            break;
                                        case "member_permissions":
                                            ManagementPermissionsActivity
                                                .start(activity, groupId, uid, "member");
                                            break;
                                        case "cleanup":
                                            GroupCleanupDialogs.showCleanupRangeDialog(
                                                activity, groupId, "cleanup", uid, targetName);
                                            break;
                                        case "kick": {
                                            JSONObject params = ManagementRepository.singleJson("uid", uid);
                                            confirmAndRun(activity, groupId, action, params,
                                                "将 " + targetName + " 从本群移除，对方以后可以重新申请加入。");
                                            break;
                                        }
                                        case "ban":
                                            // Ban with message cleanup is offered only when phase
                                            // two is enabled and the actor has full
                                            // message-management rights; otherwise a plain ban is
                                            // confirmed.
                                            if (capabilities.optBoolean("phaseTwoEnabled")
                                                && canManageMessages(capabilities)) {
                                                GroupCleanupDialogs.showBanDialog(
                                                    activity, groupId, uid, targetName);
                                            } else {
                                                confirmAndRun(activity, groupId, action,
                                                    ManagementRepository.singleJson("uid", uid),
                                                    "将封禁并移出 " + targetName + "，禁止重新加入。确认执行？");
                                            }
                                            break;
                                        case "unban": {
                                            JSONObject params = ManagementRepository.singleJson("uid", uid);
                                            confirmAndRun(activity, groupId, action, params,
                                                "解除 " + targetName + " 的封禁，允许重新申请加入，不自动恢复成员身份。");
                                            break;
                                        }
                                        case "cancel_admin": {
                                            JSONObject params = ManagementRepository.singleJson("uid", uid);
                                            confirmAndRun(activity, groupId, action, params,
                                                "取消 " + targetName + " 的管理员身份及管理权限。");
                                            break;
                                        }
                                        case "mute":
                                            // Mute first asks for a duration, then confirms; the
                                            // other actions confirm directly.
                                            chooseMuteDuration(activity, groupId, uid, targetName, systemMute);
                                            break;
                                        // Reached for "unmute". The confirmation text differs
                                        // between releasing a system mute and a personal mute.
                                        default: {
                                            JSONObject params = ManagementRepository.singleJson("uid", uid);
                                            confirmAndRun(activity, groupId, action, params,
                                                systemMute
                                                    ? "解除 " + targetName + " 的系统禁言，群内已有禁言保持不变。"
                                                    : "解除 " + targetName + " 的个人禁言，全员禁言状态保持不变。");
                                            break;
                                        }
                                    }
                                });
                        }
                        // Empty cards are hidden so they leave no blank gaps.
                        if (basicActions.getChildCount() == 0) basicActions.setVisibility(View.GONE);
                        if (dangerActions.getChildCount() == 0) dangerActions.setVisibility(View.GONE);
                        // The no-actions text only covers management actions; a mention row may
                        // still be shown above it.
                        if (actions.isEmpty()) {
                            root.addView(createTextRow(activity, "该身份没有可执行的成员管理操作"));
                        }
                    });
            } catch (JSONException ignored) {
                // Reached only when building the request JSON fails; the loading row is replaced
                // by an error.
                root.removeAllViews();
                root.addView(createTextRow(activity, "成员请求无效，请重试"));
            }
        });
    }

    /**
     * Lets the user pick a duration, then hands off to confirmAndRun with a "mute" action.
     */
    private static void chooseMuteDuration(
        Activity activity, String groupId, String uid, String name, boolean systemMute) {
        String[] durations = {"10 分钟", "1 小时", "1 天", "7 天", "永久"};
        // Parallel to durations by index, where -1 means permanent. For example, choice 2 sends
        // durationSeconds 86400.
        long[] seconds = {600, 3600, 86400, 604800, -1};
        // The supplier stops the menu from acting on a finishing or destroyed activity.
        BottomSheetMenus.showOptionMenu(activity, null, "禁言时长", durations, -1,
            () -> !activity.isFinishing() && !activity.isDestroyed(),
            which -> {
                try {
                    JSONObject params = ManagementRepository.singleJson("uid", uid)
                        .put("durationSeconds", seconds[which]);
                    confirmAndRun(activity, groupId, "mute", params,
                        (systemMute ? "系统禁言 " : "禁言 ") + name + " " + durations[which]
                            + (systemMute ? "？此限制独立于群内禁言，群管理员也必须遵守。"
                            : "？解除个人禁言不会关闭全员禁言。"));
                } catch (JSONException ignored) {
                }
            });
    }

    /**
     * Shows a confirm dialog; on confirmation it saves the operation and starts polling with the
     * id that saveOperation returns.
     */
    public static void confirmAndRun(
        Activity activity, String groupId, String action, JSONObject params, String message) {
        // The actor is captured when the dialog opens, so a confirmation after an account switch
        // does nothing.
        String actor = ManagementRepository.getOrCreate(activity).getCurrentActor();
        new AlertDialog.Builder(activity).setTitle("确认操作").setMessage(message)
            .setNegativeButton("取消", null).setPositiveButton("确认", (d, w) -> {
                if (!isStillCurrent(activity, actor)) return;
                ManagementRepository repo = ManagementRepository.getOrCreate(activity);
                try {
                    pollQueryResult(activity, groupId, repo.saveOperation(groupId, action, params));
                } catch (RuntimeException e) {
                    // A RuntimeException from saving is shown to the user with its own message,
                    // and no polling starts.
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }).show();
    }

    /**
     * Fire-and-forget variant: it is always visible, ignores results, and its delayed executor
     * never runs the task, so only the manual query button re-polls.
     */
    public static void deleteMessages(
        Activity activity, String groupId, Collection<Long> messageIds) {
        deleteMessagesWithCallback(
            activity, groupId, messageIds, () -> true, (operation, error) -> {}, delayed -> {});
    }

    /**
     * Checks rights, asks the user to choose recall or delete if needed, confirms, saves, then
     * polls until a final state. resultCallback gets (null, null) on cancel or empty input, and an
     * error text on failure.
     */
    public static void deleteMessagesWithCallback(
        Activity activity, String groupId, Collection<Long> messageIds,
        java.util.function.BooleanSupplier stillVisible,
        ManagementRepository.Callback2 resultCallback,
        java.util.function.Consumer<Runnable> delayedExecutor) {
        ManagementRepository repo = ManagementRepository.getOrCreate(activity);
        String actor = repo.getCurrentActor();
        String imToken = UserSession.getImToken();
        // Besides the actor and visibility checks, the IM token must match the one captured at the
        // start, so a re-login also drops the result.
        java.util.function.BooleanSupplier active = () -> isStillCurrent(activity, actor)
            && stillVisible.getAsBoolean() && java.util.Objects.equals(imToken, UserSession.getImToken());
        JSONArray ids = new JSONArray();
        // The LinkedHashSet removes duplicates but keeps order, and null or non-positive ids are
        // dropped. For example, [5, 5, null, 0, 7] becomes [5, 7].
        for (Long id : new LinkedHashSet<>(messageIds)) {
            if (id != null && id > 0) ids.put(id.longValue());
        }
        // With nothing to delete, the caller is told at once and no request is sent.
        if (ids.length() == 0) {
            resultCallback.onResult(null, null);
            return;
        }
        repo.fetchGroupCapabilities(groupId, (capabilities, error) -> {
            if (!active.getAsBoolean()) return;
            // canDeleteMessages is false for null capabilities, so a null result without an error
            // reaches this branch too.
            if (error != null || !canDeleteMessages(capabilities)) {
                String message = error == null ? "没有消息管理权限" : error;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                resultCallback.onResult(null, message);
                return;
            }
            // Callers with only the "delete" permission skip the chooser and get delete-only
            // wording, since recall is not offered to them.
            if (!canManageMessages(capabilities)) {
                confirmDeleteMessages(activity, groupId, "delete", ids,
                    "以系统管理员身份为全体成员删除 " + ids.length() + " 条消息？此操作不可恢复。",
                    active, resultCallback, delayedExecutor);
                return;
            }
            // Single-element array so the lambdas can set the flag; it separates an item choice
            // from a plain dismissal.
            boolean[] handled = {false};
            new AlertDialog.Builder(activity)
                .setTitle("消息管理 · " + ids.length() + " 条")
                .setItems(new String[]{"管理员撤回（全体成员）", "为全体成员删除"}, (d, w) -> {
                    // The flag is set before anything else because choosing an item also dismisses
                    // the dialog, and the dismiss listener must not report a cancellation.
                    handled[0] = true;
                    if (!active.getAsBoolean()) return;
                    String action = w == 0 ? "recall" : "delete";
                    String prompt = w == 0
                        ? "管理员撤回 " + ids.length() + " 条消息？所有成员将看到撤回提示，原文无法恢复。"
                        : "为全体成员删除 " + ids.length() + " 条消息？此操作不可恢复，已导出的副本不受影响。";
                    confirmDeleteMessages(activity, groupId, action, ids, prompt,
                        active, resultCallback, delayedExecutor);
                }).setOnDismissListener(d -> {
                    // Dismissing without a choice reports (null, null) as a cancellation.
                    if (!handled[0]) resultCallback.onResult(null, null);
                }).show();
        });
    }

    /**
     * Final confirmation before saving a recall or delete of the given ids, followed by polling
     * for the result.
     */
    private static void confirmDeleteMessages(
        Activity activity, String groupId, String action, JSONArray messageIds, String prompt,
        java.util.function.BooleanSupplier stillVisible,
        ManagementRepository.Callback2 resultCallback,
        java.util.function.Consumer<Runnable> delayedExecutor) {
        // Guards the dismiss listener, which also fires after the positive button, so that a
        // cancellation is only reported when nothing was confirmed.
        boolean[] handled = {false};
        new AlertDialog.Builder(activity).setTitle("确认操作").setMessage(prompt)
            .setNegativeButton("取消", null)
            .setOnDismissListener(dialog -> {
                if (!handled[0]) resultCallback.onResult(null, null);
            })
            .setPositiveButton("确认", (d, w) -> {
                // When the screen is no longer current, the flag stays false and the dismissal
                // that follows reports (null, null).
                if (handled[0] || !stillVisible.getAsBoolean()) return;
                handled[0] = true;
                try {
                    // The returned value is the key the operation is polled by.
                    String time = ManagementRepository.getOrCreate(activity)
                        .saveOperation(groupId, action,
                            ManagementRepository.singleJson("messageIds", messageIds));
                    pollDeleteResult(activity, groupId, time, stillVisible,
                        resultCallback, delayedExecutor);
                } catch (RuntimeException e) {
                    Toast.makeText(activity, "无法保存删除操作，请重试",
                        Toast.LENGTH_LONG).show();
                    // A failure to save is reported with an error text, so the caller does not
                    // wait for a result.
                    resultCallback.onResult(null, "无法保存操作");
                }
            }).show();
    }

    /**
     * Queries the saved operation once. On a final status or a rejection it reports to
     * resultCallback; otherwise it schedules another query and also offers a manual one.
     */
    private static void pollDeleteResult(Activity activity, String groupId, String requestTime,
        java.util.function.BooleanSupplier stillVisible,
        ManagementRepository.Callback2 resultCallback,
        java.util.function.Consumer<Runnable> delayedExecutor) {
        pollDeleteResult(activity, groupId, requestTime, stillVisible, resultCallback,
            delayedExecutor, new int[1], new AlertDialog[1]);
    }

    private static void pollDeleteResult(Activity activity, String groupId, String requestTime,
        java.util.function.BooleanSupplier stillVisible,
        ManagementRepository.Callback2 resultCallback,
        java.util.function.Consumer<Runnable> delayedExecutor, int[] rounds, AlertDialog[] pending) {
        ManagementRepository repo = ManagementRepository.getOrCreate(activity);
        int round = ++rounds[0];
        repo.retryOperation(requestTime, (operation, error) -> {
            // Results are ignored once the screen is no longer current or a newer query has
            // started; this check includes the actor and token checks from
            // deleteMessagesWithCallback.
            if (!stillVisible.getAsBoolean() || round != rounds[0]) return;
            if (pending[0] != null) pending[0].dismiss();
            // A missing operation gives an empty status, which is not final, so it is treated as
            // still pending.
            String status = operation == null ? "" : operation.optString("status");
            // These three statuses are final: the group is marked as a priority and the caller
            // gets the result.
            if (Arrays.asList("succeeded", "failed", "partial").contains(status)) {
                repo.markPriority(groupId);
                resultCallback.onResult(operation, error);
                // Only failed or partial results show a toast summary; success is reported to the
                // caller alone.
                if (!"succeeded".equals(status)) {
                    Toast.makeText(activity, buildResultSummary(operation),
                        Toast.LENGTH_LONG).show();
                }
                return;
            }
            // A rejection ends polling with an error, using a default text when the repository
            // gave none.
            if ("rejected".equals(repo.getOperationStatus(requestTime))) {
                if (error == null) error = "权限或状态已变化，请刷新后重试";
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                resultCallback.onResult(operation, error);
                return;
            }
            // The caller's executor decides when the automatic retry runs, if at all, and the
            // retry checks visibility again when it fires.
            delayedExecutor.accept(() -> {
                if (round == rounds[0] && stillVisible.getAsBoolean()) {
                    pollDeleteResult(activity, groupId, requestTime, stillVisible,
                        resultCallback, delayedExecutor, rounds, pending);
                }
            });
            // The manual query button starts a new poll, which supersedes any scheduled retry.
            pending[0] = new AlertDialog.Builder(activity).setTitle("删除结果待确认")
                .setMessage(error == null ? "操作仍在执行，列表会在结果确认后更新。" : error)
                .setPositiveButton("查询结果", (d, w) -> {
                    if (stillVisible.getAsBoolean()) {
                        pollDeleteResult(activity, groupId, requestTime, stillVisible,
                            resultCallback, delayedExecutor, rounds, pending);
                    }
                }).show();
        });
    }

}
