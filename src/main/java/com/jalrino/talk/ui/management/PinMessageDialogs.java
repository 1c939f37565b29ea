/*
 * Runs the confirm-and-submit flow for pinning or unpinning one group message. Both entry points
 * share showPinDialog. It checks pinning capability, asks for confirmation, saves and runs an
 * operation through ManagementRepository, and then refreshes the group to confirm the pinned id.
 * Before each asynchronous step it re-checks a combined guard and stops silently if that fails, so
 * late callbacks after a screen, actor or session change do nothing. Failures end in a toast, or
 * in a result poll when the operation did not succeed.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalrino.talk.ui.account.UserSession;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Dialog actions for single-message pinning. */
public final class PinMessageDialogs {
    private PinMessageDialogs() {}

    public static void pinMessage(
            Activity activity, String groupId, long messageId,
            BooleanSupplier isCurrent) {
        PinMessageDialogs.showPinDialog(activity, groupId, messageId,
                false, isCurrent);
    }

    public static void unpinMessage(
            Activity activity, String groupId, long messageId,
            BooleanSupplier isCurrent) {
        PinMessageDialogs.showPinDialog(activity, groupId, messageId,
                true, isCurrent);
    }

    private static void showPinDialog(
            Activity activity, String groupId, long messageId,
            boolean unpin, BooleanSupplier callerIsCurrent) {
        // The actor and IM token are captured once here, so the guard can later detect a switch of
        // either one.
        ManagementRepository repository = ManagementRepository
                .getOrCreate(activity);
        String actorId = repository.getCurrentActor();
        String imToken = UserSession.getImToken();
        // Combines the caller's check, ManagementHelper.isStillCurrent for the captured
        // actor, and an unchanged token. It is re-evaluated on every call rather than cached.
        BooleanSupplier isCurrent = () -> callerIsCurrent.getAsBoolean()
                && ManagementHelper
                .isStillCurrent(activity, actorId)
                && Objects.equals(imToken, UserSession.getImToken());
        if (!isCurrent.getAsBoolean()) return;
        // A non-positive message id is ignored without any feedback.
        if (messageId <= 0) return;
        // Passing 1 for retries allows at most two capability loads before a reason is shown.
        PinMessageDialogs.verifyPinningAvailable(activity, repository, groupId,
                isCurrent, 1, pinState -> {
            if (!isCurrent.getAsBoolean()) return;
            JSONObject pinned = pinState.optJSONObject("pinnedMessage");
            // Unpinning requires this exact message to be the one pinned in the state just loaded.
            // Otherwise the flow stops with a toast instead of a dialog.
            if (unpin && (pinned == null
                    || pinned.optLong("messageId") != messageId)) {
                Toast.makeText(activity, "置顶消息已变化，请刷新后重试",
                        Toast.LENGTH_LONG).show();
                return;
            }
            String body;
            // For a pin, the replacement warning appears only when a different message is pinned.
            // If nothing is pinned, or this same message is, the plain prompt is used.
            if (unpin) body = "取消当前群置顶？原消息会保留。";
            else if (pinned != null
                    && pinned.optLong("messageId") != messageId) {
                body = "将替换当前置顶消息，所有有权查看原消息的群成员均可看到新的置顶。";
            } else body = "将这条消息置顶到群聊顶部？";
            new AlertDialog.Builder(activity)
                    .setTitle(unpin ? "取消置顶" : "置顶消息")
                    .setMessage(body).setNegativeButton("取消", null)
                    .setPositiveButton("确认", (d, w) -> {
                        // Checked again because the dialog can stay open across an actor or
                        // session change.
                        if (!isCurrent.getAsBoolean()) return;
                        // Building the JSON and starting the repository calls can throw
                        // synchronously. Those failures land in the catch below with one generic
                        // toast, while errors delivered to the callbacks are handled inside them.
                        try {
                            // Besides the single message id, the payload sends the version read
                            // from the capability response as expectedVersion.
                            JSONObject payload = ManagementRepository.singleJson(
                                    "messageIds", new JSONArray().put(messageId))
                                    .put("expectedVersion", pinState.optLong("version"));
                            String operationId = repository.saveOperation(
                                    groupId,
                                    unpin ? "unpin" : "pin", payload);
                            repository.retryOperation(operationId, (result, error) -> {
                                if (!isCurrent.getAsBoolean()) return;
                                // Any error, a missing result, or a status other than succeeded
                                // hands off to pollQueryResult with the saved operation id,
                                // instead of reporting failure directly.
                                if (error != null || result == null
                                        || !"succeeded".equals(
                                        result.optString("status"))) {
                                    ManagementHelper
                                            .pollQueryResult(activity, groupId, operationId);
                                    return;
                                }
                                repository.refreshGroup(groupId, (group, refreshError) -> {
                                    if (!isCurrent.getAsBoolean()) return;
                                    if (refreshError != null || group == null) {
                                        Toast.makeText(activity,
                                                "置顶操作已保存，显示状态同步失败，请重新进入会话查看",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    JSONObject pinnedMessage = group.optJSONObject(
                                            "pinnedMessage");
                                    // An absent pinnedMessage counts as id 0. That never equals
                                    // messageId here, because ids below 1 returned earlier.
                                    long currentPinnedId = pinnedMessage == null ? 0
                                            : pinnedMessage.optLong("messageId");
                                    // The refreshed state is compared rather than assumed. So if
                                    // the pin changed again in the meantime, the "changed" toast
                                    // appears even though this operation succeeded.
                                    boolean expectedState = unpin
                                            ? currentPinnedId != messageId
                                            : currentPinnedId == messageId;
                                    Toast.makeText(activity, expectedState
                                            ? (unpin ? "已取消置顶" : "已置顶")
                                            : "置顶消息已变化，已同步最新状态",
                                            Toast.LENGTH_SHORT).show();
                                });
                            });
                        } catch (JSONException | RuntimeException e) {
                            Toast.makeText(activity, "无法保存置顶操作，请重试",
                                    Toast.LENGTH_LONG).show();
                        }
                    }).show();
        });
    }

    /**
     * Loads group capabilities and hands them to onAvailable only when pinning is enabled and
     * allowed; otherwise it shows the first matching reason. A transport error, a null result, or
     * a disabled capability with reason infrastructure is retried immediately, without delay,
     * while retries stays positive.
     */
    private static void verifyPinningAvailable(
            Activity activity, ManagementRepository repository,
            String groupId, BooleanSupplier isCurrent, int retries,
            Consumer<JSONObject> onAvailable) {
        repository.fetchGroupCapabilities(groupId, (capability, error) -> {
            if (!isCurrent.getAsBoolean()) return;
            boolean infrastructureFailure = capability != null
                    && !capability.optBoolean("enabled")
                    && "infrastructure".equals(
                    capability.optString("disabledReason"));
            if (retries > 0 && (error != null || capability == null
                    || infrastructureFailure)) {
                PinMessageDialogs.verifyPinningAvailable(activity, repository,
                        groupId, isCurrent, retries - 1, onAvailable);
                return;
            }
            // Reasons are tried in this order: the error text itself, no capability, service
            // disabled (an owner conflict gets its own wording), missing message-management
            // permission, and then pinningEnabled being off.
            String reason = error != null ? error
                    : capability == null ? "无法获取置顶状态，请稍后重试"
                    : !capability.optBoolean("enabled") ? "owner_conflict".equals(
                    capability.optString("disabledReason"))
                    ? "群主身份数据异常，请联系管理员处理"
                    : "管理服务暂不可用，请稍后重试"
                    : !ManagementHelper.canManageMessages(capability)
                    ? "仅群主或具有消息管理权限的管理员可以更改置顶"
                    : !capability.optBoolean("pinningEnabled")
                    ? "当前管理服务尚未启用置顶，请更新配套服务"
                    : null;
            if (reason != null) Toast.makeText(activity, reason,
                    Toast.LENGTH_LONG).show();
            else onAvailable.accept(capability);
        });
    }
}
