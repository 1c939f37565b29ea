/*
 * Single instance of the SDK send helper that checks each single-chat send against the
 * repository's block reason. Allowed sends go on to the SDK method, and blocked ones show the
 * reason as a toast and are dropped. Image and video sends also report the block to their
 * callback.
 */
package com.jalrino.talk.ui.management;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;

import java.io.File;
import java.util.List;

/**
 * 单聊发送拦截：受限时阻止发送并提示原因。
 */
public final class RestrictedSendHelper extends ImSendMessageHelper {

    /**
     * Created eagerly, so getInstance always returns the same helper.
     */
    private static final RestrictedSendHelper INSTANCE = new RestrictedSendHelper();

    public static RestrictedSendHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only convType 1 is checked; any other conversation type is allowed without asking the
     * repository. A non-null reason blocks the send, and that reason is the toast text.
     */
    public static boolean isSendAllowed(Context context, int convType, String toId,
                                           int messageType) {
        if (convType != 1) {
            return true;
        }
        ManagementRepository repository = ManagementRepository.getOrCreate(context);
        String reason = repository.getSendBlockReason(toId, messageType);
        if (reason == null) {
            return true;
        }
        // The toast is posted to the main looper so this check can run on any thread, and it uses
        // the application context so it does not hold onto the caller.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
                context.getApplicationContext(), reason, Toast.LENGTH_LONG).show());
        return false;
    }

    /**
     * Sends without an explicit type are checked as message type 1, as used for text.
     */
    public static boolean isSendAllowed(Context context, int convType, String toId) {
        return isSendAllowed(context, convType, toId, 1);
    }

    @Override
    public void sendAudioMessage(Context context, int convType, String toId, int seconds,
                                 File file) {
        // Each override passes its own type code to the check (2 for audio here) so the repository
        // can block some kinds of message and allow others.
        if (isSendAllowed(context, convType, toId, 2)) {
            super.sendAudioMessage(context, convType, toId, seconds, file);
        }
    }

    @Override
    public void sendFileMessage(Context context, int convType, String toId, File file) {
        if (isSendAllowed(context, convType, toId, 5)) {
            super.sendFileMessage(context, convType, toId, file);
        }
    }

    @Override
    public void sendImageMessage(Context context, int convType, String toId, File file,
                                 Callback<Void> callback) {
        if (isSendAllowed(context, convType, toId, 3)) {
            super.sendImageMessage(context, convType, toId, file, callback);
        } else if (callback != null) {
            // Blocked image and video sends still complete the callback, with the
            // "management_restricted" code, so the caller does not wait forever.
            callback.onFailed("management_restricted", "当前不能发言，原文件已保留");
        }
    }

    @Override
    public void sendVideoMessage(Context context, int convType, String toId,
                                 File file, Callback<Void> callback) {
        if (isSendAllowed(context, convType, toId, 6)) {
            super.sendVideoMessage(context, convType, toId, file, callback);
        } else if (callback != null) {
            callback.onFailed("management_restricted", "当前不能发言，原文件已保留");
        }
    }

    @Override
    public void sendLocationMessage(Context context, int convType, String toId, String address,
                                    String title) {
        if (isSendAllowed(context, convType, toId, 4)) {
            super.sendLocationMessage(context, convType, toId, address, title);
        }
    }

    @Override
    public void sendInvitationCardMessage(Context context, int convType, String toId,
                                          String inviteCode, String teamName,
                                          String expirationTime, String teamId,
                                          String inviterName, int teamTypeStatus,
                                          int extra) {
        if (isSendAllowed(context, convType, toId, 11)) {
            super.sendInvitationCardMessage(context, convType, toId, inviteCode, teamName,
                    expirationTime, teamId, inviterName, teamTypeStatus, extra);
        }
    }

    @Override
    public void sendCustomMessage(Context context, int convType, String toId, JsonObject payload,
                                  String title, int suggest, String borderColor,
                                  List<String> jsonList, boolean place) {
        // Custom messages are checked with the caller's suggest value as the type, and the other
        // overload uses its contentType.
        if (isSendAllowed(context, convType, toId, suggest)) {
            super.sendCustomMessage(context, convType, toId, payload, title, suggest,
                    borderColor, jsonList, place);
        }
    }

    @Override
    public void sendCustomMessage(Context context, int convType, String toId, JsonObject payload,
                                  int contentType, String content, List<String> jsonList,
                                  boolean place) {
        if (isSendAllowed(context, convType, toId, contentType)) {
            super.sendCustomMessage(context, convType, toId, payload, contentType, content,
                    jsonList, place);
        }
    }

    @Override
    public void sendUserCardMessage(Context context, int convType, String targetId, String nick,
                                    String mail, String phone) {
        if (isSendAllowed(context, convType, targetId, 10)) {
            super.sendUserCardMessage(context, convType, targetId, nick, mail, phone);
        }
    }

    @Override
    public void sendTextMessage(Context context, int convType, String toId, String text,
                                List<String> jsonList, boolean place) {
        if (isSendAllowed(context, convType, toId)) {
            super.sendTextMessage(context, convType, toId, text, jsonList, place);
        }
    }

    @Override
    public void forwardMessage(QueryMessageBean forwardMessage, String toId, String myAvatar,
                               int convType, Context context) {
        // A forward is checked with the forwarded message's own content type, so it is blocked in
        // the same cases as sending that content directly.
        if (isSendAllowed(context, convType, toId, forwardMessage.getContent_type())) {
            super.forwardMessage(forwardMessage, toId, myAvatar, convType, context);
        }
    }
}
