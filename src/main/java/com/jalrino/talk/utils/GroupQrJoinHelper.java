/*
 * Drives joining a group from a QR code. startGroupQrJoin and openGroupQr launch
 * GroupQrJoinActivity with the group id, token and current user. joinGroupByQr loads the group's
 * info, shows an apply or confirm dialog, and sends a join_qr request whose reply either finishes
 * the activity or opens the conversation. The user id captured when joinGroupByQr starts is
 * rechecked through isUserActive before every UI step, so results that arrive after an account
 * switch, or after the activity closed, are dropped. Every cancel or back path finishes the
 * hosting activity.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.ui.chat.GroupQrJoinActivity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;

import org.json.JSONException;
import org.json.JSONObject;

/** 二维码加群：需审核的群提交申请，否则确认后直接加入；群资料获取失败时提示并可重试。 */
public final class GroupQrJoinHelper {

    private GroupQrJoinHelper() {
    }

    /** 上下文活跃：Activity 未结束，且调用期间未切换账号（actor 一致）。 */
    private static boolean isUserActive(Context context, String userId) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity fails this check, so no dialog is shown on it. The
            // id comparison rejects callbacks that return after the signed-in user changed.
            if (!activity.isFinishing() && !activity.isDestroyed()
                    && userId.equals(ChatManager.Instance().getUserId())) {
                return true;
            }
        }
        return false;
    }

    /** 打开二维码加群落地页（不带二维码 token）。 */
    public static void openGroupQr(Context context, String gid) {
        // An empty token makes the landing intent carry "" for qrToken, the same value a null
        // token becomes.
        startGroupQrJoin(context, gid, "");
    }

    /**
     * Returns silently unless context is an Activity and gid is non-empty, because every later
     * step shows dialogs on, or finishes, that Activity.
     */
    public static void joinGroupByQr(Context context, String gid, String qrToken) {
        if (!(context instanceof Activity) || TextUtils.isEmpty(gid)) {
            return;
        }
        // Captured once per call, so a retry from the failure dialog captures the user afresh.
        final String userId = ChatManager.Instance().getUserId();
        ChatManager.Instance().getGroupInfo(true, gid, new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onSuccess(GroupDB groupInfo, int memberTotal) {
                ((Activity) context).runOnUiThread(() -> {
                    if (!isUserActive(context, userId)) return;
                    if (groupInfo == null) {
                        // A null group goes through onFail with code -1, so the user gets the same
                        // retry dialog as for a fetch error.
                        onFail(-1, "群资料暂不可用");
                        return;
                    }
                    // Only an approve value of exactly 1 requires a written reason; any other
                    // value gives the plain confirm dialog.
                    boolean approve = groupInfo.getApprove() == 1;
                    // The field is always created but only attached when approval is needed, so in
                    // the direct-join case reason is always "".
                    EditText input = new EditText(context);
                    input.setHint("申请说明（最多100字）");
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle(approve ? "申请加入群组／部落" : "确认加入群组／部落")
                            .setMessage(groupInfo.getName())
                            .setNegativeButton("取消", (d, w) -> ((Activity) context).finish());
                    if (approve) {
                        builder.setView(input);
                    }
                    // The positive listener is null here and the real handler is set in the show
                    // listener. getButton returns the button only after the dialog is shown, and a
                    // click handler set that way does not auto-dismiss, so validation can keep the
                    // dialog open.
                    AlertDialog dialog = builder.setPositiveButton(approve ? "提交申请" : "确认加入", null).create();
                    dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        if (!isUserActive(context, userId)) return;
                        String reason = input.getText().toString().trim();
                        if (approve && reason.isEmpty()) {
                            input.setError("请填写申请说明");
                            return;
                        }
                        // Disabled while the request is in flight so it cannot be submitted twice;
                        // a reply for a still-active user re-enables it.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        try {
                            JSONObject payload = ManagementRepository.singleJson("gid", gid)
                                    .put("qrToken", qrToken == null ? "" : qrToken)
                                    .put("reason", reason);
                            ManagementRepository.getOrCreate(context).runGroupAction("join_qr", payload, (json, error) -> {
                                // If the user switched or the activity closed, the reply is
                                // ignored and the button stays disabled.
                                if (!isUserActive(context, userId)) return;
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                if (error != null || json == null) {
                                    ToastUtils.show(error == null ? "加入失败，请重试" : error);
                                    return;
                                }
                                // Dismissed before branching, so when neither flag is set the
                                // landing activity stays open with no dialog.
                                dialog.dismiss();
                                // optBoolean gives false for a missing key, and pending is checked
                                // first, so it wins if both flags are true.
                                if (json.optBoolean("pending")) {
                                    ToastUtils.show("申请已提交，请等待管理员审核");
                                    ((Activity) context).finish();
                                } else if (json.optBoolean("joined")) {
                                    Intent intent = new Intent(context, ConversationActivity.class);
                                    intent.putExtra("target", gid).putExtra("convType", 1);
                                    context.startActivity(intent);
                                    ((Activity) context).finish();
                                    // Runs after navigation; this is the enclosing anonymous
                                    // callback, since lambdas do not rebind this.
                                    TribeApi.applyJoinTribe(gid, "1", "", new VoidCallbackAdapter(this));
                                } else {
                                    // 加群结果未能确认：提示重新打开二维码。
                                    ToastUtils.show("加入结果待确认，请重新打开二维码");
                                }
                            });
                        } catch (JSONException e) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            ToastUtils.show("二维码资料无效");
                        }
                    }));
                    dialog.setOnCancelListener(d -> ((Activity) context).finish());
                    dialog.show();
                });
            }

            @Override
            public void onFail(int errCode, String message) {
                ((Activity) context).runOnUiThread(() -> {
                    if (!isUserActive(context, userId)) return;
                    // Retry re-runs joinGroupByQr from the start with the same gid and token; an
                    // empty message falls back to a generic prompt.
                    new AlertDialog.Builder(context)
                            .setTitle("群资料暂不可用")
                            .setMessage(TextUtils.isEmpty(message) ? "请重试" : message)
                            .setNegativeButton("返回", (d, w) -> ((Activity) context).finish())
                            .setPositiveButton("重试", (d, w) -> joinGroupByQr(context, gid, qrToken))
                            .setOnCancelListener(d -> ((Activity) context).finish())
                            .show();
                });
            }
        });
    }

    /** 打开加群落地页，携带群 id、二维码 token 与当前账号。 */
    public static void startGroupQrJoin(Context context, String gid, String qrToken) {
        if (context == null || TextUtils.isEmpty(gid)) return;
        Intent intent = new Intent(context, GroupQrJoinActivity.class)
                .putExtra("gid", gid)
                .putExtra("qrToken", qrToken == null ? "" : qrToken)
                .putExtra("actor", ChatManager.Instance().getUserId());
        // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since there is
        // no current task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
