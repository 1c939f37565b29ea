/*
 * Every public send method ends in one call of the protected send. Plain types build their content
 * JSON on the spot. Image, video, audio and file go through upload first, and send runs only from
 * the upload's success callback. send writes the message row and the conversation preview before
 * it publishes, so the failure handlers always have a row to mark. The recall path is the
 * exception: it builds its own payload and envelope and touches the database only after its
 * publish succeeds. The user id, application context and MQTT connection all come from
 * ChatManager.Instance() at call time, not from fields.
 */
package com.selbelia.mpImSdk.Remote;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.ImDAO;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Mqtt.SnowflakeIdWorker;
import com.selbelia.mpImSdk.OSS.AliCloudOssManager;
import com.selbelia.mpImSdk.OSS.OssCallBack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Sends chat messages. Each message is stored first (status 2, sending, keyed by a new client
 * seq), its conversation preview updated, then published on topic "MS" as
 * {"sender", "conv":{"type","target","line":1}, "payload":{"type","seq","content",
 * "mentionedTarget"?, "pushContent"?}}. The server's copy of the message (same seq) later replaces
 * the local row with its ids and status; a failed publish marks the row failed (status 0).
 * Media files are uploaded with AliCloudOssManager first and sent as JSON with their remotePath.
 * Content types: 0 recall, 1 text, 2 audio, 3 image, 4 location, 5 file, 6 video,
 * 9 invitation card, 10 user card, others custom.
 */
public class ImSendMessageHelper {
    /**
     * Both send and sendRecallMessage publish to this one topic; the payload's type (0 for a
     * recall) is what separates the kinds of message.
     */
    public static final String SEND_TOPIC = "MS";

    /**
     * Created eagerly. The constructor is protected, so a subclass may override send, the method
     * every send path ends in, but getInstance always returns this base instance.
     */
    private static final ImSendMessageHelper INSTANCE = new ImSendMessageHelper();

    /**
     * Used by the image and video paths. code is a string: "-1" for a missing file or a failed
     * publish, otherwise the error code passed through from the OSS upload. onSuccess always
     * receives null.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFailed(String code, String message);
    }

    public static ImSendMessageHelper getInstance() {
        return INSTANCE;
    }

    protected ImSendMessageHelper() {
    }

    /**
     * No preview is passed, so the conversation preview becomes the text itself; mentions come
     * from items unless atAll is set, in which case items is ignored.
     */
    public void sendTextMessage(Context context, int type, String id, String content,
                                List<String> items, boolean atAll) {
        send(type, id, 1, content, null, items, atAll, null);
    }

    public void sendImageMessage(Context context, int type, String id, File file, Callback<Void> callback) {
        // inJustDecodeBounds reads only the image header, so no pixels are allocated. For a file
        // that can't be decoded, Android sets outWidth and outHeight to -1, and those values are
        // then sent as the size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        final int width = bounds.outWidth;
        final int height = bounds.outHeight;
        // Width and height are read before the upload and kept in final locals because the lambda
        // runs later, from the OSS callback; thumbUrl is the same remotePath, so no separate
        // thumbnail is made.
        upload(file, callback, remotePath -> {
            JsonObject json = new JsonObject();
            json.addProperty("remotePath", remotePath);
            json.addProperty("thumbUrl", remotePath);
            json.addProperty("localPath", file.getAbsolutePath());
            json.addProperty("width", width);
            json.addProperty("height", height);
            send(type, id, 3, json.toString(), "[图片]", null, false, callback);
        });
    }

    public void sendVideoMessage(Context context, int type, String id, File file, Callback<Void> callback) {
        int width = 0;
        int height = 0;
        // A failure to read metadata leaves width and height at 0 instead of stopping the send,
        // and release runs in finally so the retriever is freed on every path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException ignored) {
            // unreadable metadata: sent without a size
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        final int videoWidth = width;
        final int videoHeight = height;
        upload(file, callback, remotePath -> {
            JsonObject json = new JsonObject();
            json.addProperty("remotePath", remotePath);
            json.addProperty("thumbVideoUrl", remotePath);
            json.addProperty("localPath", file.getAbsolutePath());
            json.addProperty("width", videoWidth);
            json.addProperty("height", videoHeight);
            send(type, id, 6, json.toString(), "[视频]", null, false, callback);
        });
    }

    public void sendAudioMessage(Context context, int type, String id, int second, File file) {
        // No callback is passed, so neither the upload outcome nor the publish outcome reaches the
        // caller; duration is the second argument as given.
        upload(file, null, remotePath -> {
            JsonObject json = new JsonObject();
            json.addProperty("remotePath", remotePath);
            json.addProperty("localPath", file.getAbsolutePath());
            json.addProperty("duration", second);
            send(type, id, 2, json.toString(), "[语音]", null, false, null);
        });
    }

    public void sendFileMessage(Context context, int type, String id, File file) {
        upload(file, null, remotePath -> {
            JsonObject json = new JsonObject();
            json.addProperty("remotePath", remotePath);
            json.addProperty("localPath", file.getAbsolutePath());
            json.addProperty("fileName", file.getName());
            // fileSize is read from file.length() when the upload succeeds, not when this method
            // was called.
            json.addProperty("fileSize", file.length());
            send(type, id, 5, json.toString(), "[文件]", null, false, null);
        });
    }

    public void sendLocationMessage(Context context, int type, String id, String address, String content) {
        // Needs no upload: address is stored under "address" and content under "poi".
        JsonObject json = new JsonObject();
        json.addProperty("address", address);
        json.addProperty("poi", content);
        send(type, id, 4, json.toString(), "[位置]", null, false, null);
    }

    public void sendUserCardMessage(Context context, int type, String id, String displayName, String name,
                                    String portrait) {
        JsonObject json = new JsonObject();
        json.addProperty("displayName", displayName);
        json.addProperty("name", name);
        json.addProperty("portrait", portrait);
        send(type, id, 10, json.toString(), "[名片]", null, false, null);
    }

    /**
     * A group invitation card (content type 9) for the group gid: group name and portrait, the
     * invitee's name, the inviter (mid), the member total and the invitation kind.
     */
    public void sendInvitationCardMessage(Context context, int type, String id, String groupName, String name,
                                          String portrait, String gid, String mid, int memberTotal,
                                          int inviteType) {
        JsonObject json = new JsonObject();
        // card_type is fixed at 1 and description is always empty; every other field comes
        // straight from the arguments.
        json.addProperty("card_type", 1);
        json.addProperty("gid", gid);
        json.addProperty("group_name", groupName);
        json.addProperty("name", name);
        json.addProperty("mid", mid);
        json.addProperty("portrait", portrait);
        json.addProperty("description", "");
        json.addProperty("member_total", memberTotal);
        json.addProperty("invite_type", inviteType);
        send(type, id, 9, json.toString(), "[群邀请]", null, false, null);
    }

    /**
     * A custom message: json is the content, msgType its content type, content the preview text.
     */
    public void sendCustomMessage(Context context, int type, String id, JsonObject json, int msgType,
                                  String content, List<String> items, boolean atAll) {
        send(type, id, msgType, json.toString(), content, items, atAll, null);
    }

    /**
     * As above; the preview is alert, or content when there is no alert.
     */
    public void sendCustomMessage(Context context, int type, String id, JsonObject json, String content,
                                  int msgType, String alert, List<String> items, boolean atAll) {
        // TextUtils.isEmpty treats null and "" alike, so an alert of either kind falls back to
        // content as the preview.
        send(type, id, msgType, json.toString(), TextUtils.isEmpty(alert) ? content : alert, items, atAll, null);
    }

    /**
     * Sends bean's content again, with its content type, to conversation id of the given type.
     */
    public void forwardMessage(QueryMessageBean bean, String id, String content, int type, Context context) {
        // The stored content string is resent unchanged with its original content type. Only the
        // conversation and the preview (taken from content) are new, and mentions are dropped.
        send(type, id, bean.getContent_type(), bean.getContent(), content, null, false, null);
    }

    /**
     * Asks the server to recall message msgId (sent by from) in conversation target; once the
     * request is out, the local copy is marked recalled.
     */
    public void sendRecallMessage(Context context, int type, String target, String from, long msgId) {
        // Unlike send, this path inserts no row and leaves the conversation alone; the recall
        // carries its own new seq and is published at QoS 0.
        ChatManager chatManager = ChatManager.Instance();
        JsonObject content = new JsonObject();
        content.addProperty("code", 80);
        content.addProperty("msgId", msgId);
        content.addProperty("from", from);
        JsonObject payload = new JsonObject();
        payload.addProperty("type", 0);
        payload.addProperty("seq", SnowflakeIdWorker.getInstance().generateId());
        payload.addProperty("content", content.toString());
        MqttMessage message = new MqttMessage(envelope(chatManager.getUserId(), type, target, payload));
        message.setQos(0);
        chatManager.sendMessage(SEND_TOPIC, message, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // Runs only after the publish succeeds, and then rewrites the local message msgId
                // with this fixed recall content; a failed publish leaves the local message as it
                // was.
                DBHelper.getInstance(chatManager.getApplicationContext()).getImDAO()
                        .RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}", msgId);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            }
        });
    }

    /**
     * Continuation that receives the remote path after a successful upload; each media sender
     * passes a lambda that builds its JSON and calls send.
     */
    private interface Uploaded {
        void send(String remotePath);
    }

    private void upload(File file, Callback<Void> callback, Uploaded then) {
        // A null file, or anything that is not a regular file (a directory or a missing path),
        // fails at once with code "-1", and nothing is uploaded.
        if (file == null || !file.isFile()) {
            if (callback != null) {
                callback.onFailed("-1", "文件不存在");
            }
            return;
        }
        // The object key joins user id, current milliseconds and file name. For example, user u1
        // sending a.jpg at time 1000 gives im/u1/1000_a.jpg, so uploads of the same name at
        // different times get different keys.
        String key = "im/" + ChatManager.Instance().getUserId() + "/" + System.currentTimeMillis() + "_" + file.getName();
        AliCloudOssManager.uploadOSSFile(key, file.getAbsolutePath(), new OssCallBack<String>() {
            @Override
            public void onSuccess(String remotePath) {
                then.send(remotePath);
            }

            @Override
            public void onFailed(String errorCode, String error) {
                if (callback != null) {
                    callback.onFailed(errorCode, error);
                }
            }
        });
    }

    /**
     * Stores the message as sending, updates its conversation and publishes it.
     */
    protected void send(int convType, String target, int contentType, String content, String pushContent,
                        List<String> mentioned, boolean atAll, Callback<Void> callback) {
        ChatManager chatManager = ChatManager.Instance();
        String userId = chatManager.getUserId();
        ImDAO dao = DBHelper.getInstance(chatManager.getApplicationContext()).getImDAO();
        // Each call takes a fresh snowflake seq. The same value is stored on the row and sent in
        // the payload, which is what ties the local row to the server's copy.
        long seq = SnowflakeIdWorker.getInstance().generateId();
        long now = System.currentTimeMillis();

        // atAll wins over a list. With atAll the array is just "ALL"; otherwise it holds the given
        // uids, e.g. ["a","b"], and a null list leaves it empty.
        JsonArray mentions = new JsonArray();
        if (atAll) {
            mentions.add("ALL");
        } else if (mentioned != null) {
            for (String uid : mentioned) {
                mentions.add(uid);
            }
        }

        MessageDB messageDB = new MessageDB();
        messageDB.setSeq(seq);
        messageDB.setUid(userId);
        messageDB.setFrom(userId);
        messageDB.setTarget(target);
        messageDB.setConvId(target);
        messageDB.setType(convType);
        messageDB.setContent_type(contentType);
        messageDB.setContent(content);
        // Direction 1 with status 2 marks an outgoing message still sending; from and uid are both
        // the current user, and convId is the target itself.
        messageDB.setDirection(1);
        messageDB.setStatus(2);
        messageDB.setSendTime(now);
        // An empty mention array is stored as an empty string, not "[]", and the payload below
        // then leaves the key out entirely.
        messageDB.setMentionedTarget(mentions.size() > 0 ? mentions.toString() : "");
        dao.InsertMessage(messageDB);

        // The conversation is looked up by target and created only if absent. insertConv is then
        // called for new and existing rows alike, overwriting type, content type, preview and
        // time.
        ConversationBean conversation = dao.getConv(target);
        if (conversation == null) {
            conversation = new ConversationBean();
            conversation.setConvId(target);
        }
        conversation.setConvType(convType);
        conversation.setContentType(contentType);
        // With no pushContent, as for text, the preview is the raw content; media previews are the
        // fixed labels their senders pass.
        conversation.setPushContent(pushContent != null ? pushContent : content);
        conversation.setSendTime(now);
        dao.insertConv(conversation);

        JsonObject payload = new JsonObject();
        payload.addProperty("type", contentType);
        payload.addProperty("seq", seq);
        payload.addProperty("content", content);
        if (mentions.size() > 0) {
            payload.add("mentionedTarget", mentions);
        }
        if (pushContent != null) {
            payload.addProperty("pushContent", pushContent);
        }
        MqttMessage message = new MqttMessage(envelope(userId, convType, target, payload));
        // QoS 0 is MQTT's at-most-once level, so onSuccess below means the message left the
        // client, not that the server received it.
        message.setQos(0);
        // sendMessage may throw before any listener fires; the catch gives that case the same
        // handling as onFailure.
        try {
            chatManager.sendMessage(SEND_TOPIC, message, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    markFailed(dao, messageDB);
                    if (callback != null) {
                        callback.onFailed("-1", exception == null ? "发送失败" : String.valueOf(exception.getMessage()));
                    }
                }
            });
        } catch (RuntimeException e) {
            markFailed(dao, messageDB);
            if (callback != null) {
                callback.onFailed("-1", String.valueOf(e.getMessage()));
            }
        }
    }

    private static void markFailed(ImDAO dao, MessageDB messageDB) {
        // Only a row still in state 2 is moved to 0 and rewritten, so a message already marked
        // failed is not written a second time.
        if (messageDB.getStatus() == 2) {
            messageDB.setStatus(0);
            dao.InsertMessage(messageDB);
        }
    }

    private static byte[] envelope(String sender, int convType, String target, JsonObject payload) {
        JsonObject conv = new JsonObject();
        conv.addProperty("type", convType);
        conv.addProperty("target", target);
        // line is always 1. The payload is nested as a JSON object, and the whole envelope is
        // encoded as UTF-8 so non-ASCII content and previews keep their characters.
        conv.addProperty("line", 1);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("sender", sender);
        envelope.add("conv", conv);
        envelope.add("payload", payload);
        return envelope.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int parseInt(String value) {
        try {
            // A missing or non-numeric metadata value becomes 0: null or "" gives 0, while "1920"
            // gives 1920.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
