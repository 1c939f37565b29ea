/*
 * Processes one batch of incoming chat messages from the MQTT payload held by the outer handler.
 * The payload is split with access$400, and its first part is parsed as a JSON array of
 * DemoMessage objects. Each message is stored, rewritten, turned into a recall, or skipped,
 * depending on what the database already holds. Receive and recall listeners are notified later
 * through delayed runnables posted on the object from access$300, so they read back the stored
 * rows. If any message was inserted, one confirmation carrying the first message's conversation id
 * is sent with sendMessage.
 */
package com.selbelia.mpImSdk.Remote;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Bean.DemoMessage;
import com.selbelia.mpImSdk.Constant.MqttConstant;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.Mqtt.SnowflakeIdWorker;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttMessage;

class ChatManager$1$2$12 implements Runnable {
    final /* synthetic */ ChatManager$1$2 handler;

    ChatManager$1$2$12(ChatManager$1$2 outer) {
        this.handler = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        String payload = new String(this.handler.val$message.getPayload());
        // Only parts[0] is used, and it must hold a JSON array, or getAsJsonArray throws before
        // any message is handled.
        String[] parts = ChatManager.access$400(this.handler.this$1.this$0, payload);
        JsonParser jsonParser = new JsonParser();
        JsonArray asJsonArray = jsonParser.parse(parts[0]).getAsJsonArray();
        // An empty batch returns before any database work and sends no confirmation.
        if (asJsonArray.size() == 0) {
            return;
        }
        // received is set once any message is written with InsertMessage. It alone decides whether
        // the confirmation is sent after the loop.
        boolean received = false;
        // convId is set only while handling the first message. That one value is the confirmation
        // target for the whole batch.
        String convId = "";
        for (int i = 0; i < asJsonArray.size(); i++) {
            DemoMessage demoMessage = this.handler.this$1.this$0.gson.fromJson(asJsonArray.get(i), DemoMessage.class);
            // notifyReceive is reset for each message. It gates the delayed receive notification
            // only in the new-message branch.
            boolean notifyReceive = false;
            // The first message decides the conversation; it is skipped when already stored
            if (i == 0) {
                // For one-to-one messages (convType 0), the conversation is the other party. For
                // example, if access$000 returns "u1", a message from "u1" to "u2" gives convId
                // "u2", and one from "u2" to "u1" also gives "u2". Group messages use the target.
                if (demoMessage.getConvType() == 0) {
                    if (demoMessage.getFrom().equals(ChatManager.access$000(this.handler.this$1.this$0))) {
                        convId = demoMessage.getTarget();
                    } else {
                        convId = demoMessage.getFrom();
                    }
                } else {
                    convId = demoMessage.getTarget();
                }
                // This duplicate check by messageId and convId applies only to the first message.
                // Later messages are not checked here.
                if (DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryMessage(demoMessage.getMessageId(), convId) != null) {
                    continue;
                }
            }
            // The membership check applies only to group messages whose content type is neither 0
            // nor 12. If the sender has no member row for the target group, member info is
            // requested. The message is still processed at once, without waiting for a reply.
            if (demoMessage.getConvType() == 1 && demoMessage.getContentType() != 12 && demoMessage.getContentType() != 0 && DBHelper.getInstance(ChatManager.access$500()).getImDAO().getGroupMemberBYTarget(demoMessage.getTarget(), demoMessage.getFrom()) == null) {
                MqttMessage mqttMessage = new MqttMessage();
                mqttMessage.setQos(0);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("gid", demoMessage.getTarget());
                JsonArray jsonArray = new JsonArray();
                jsonArray.add(demoMessage.getFrom());
                jsonObject.add("mids", jsonArray);
                // The request payload names one group and one member, for example
                // {"gid":"g7","mids":["u3"]}, and is sent with QoS 0.
                mqttMessage.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                this.handler.this$1.this$0.sendMessage(MqttConstant.getMemberInfo, mqttMessage);
            }
            // getMessage looks up by messageId alone, unlike the first-message check. A null
            // result means the message is new.
            MessageDB message = DBHelper.getInstance(ChatManager.access$500()).getImDAO().getMessage(demoMessage.getMessageId());
            MessageDB messageDB = new MessageDB();
            if (message == null) {
                // Content type 0 content is parsed as JSON. A non-object only triggers a
                // notification. An object whose "code" is 80 is treated as a recall. Any other
                // object is stored like an ordinary message.
                if (demoMessage.getContentType() == 0) {
                    if (!jsonParser.parse(demoMessage.getContent()).isJsonObject()) {
                        // No row is inserted in this case, so received is not set by this message.
                        notifyReceive = true;
                    } else if (jsonParser.parse(demoMessage.getContent()).getAsJsonObject().has("code") && jsonParser.parse(demoMessage.getContent()).getAsJsonObject().get("code").getAsInt() == 80) {
                        String recallContent = "{\"code\": 80,\"message\":\"消息被撤回\"}";
                        DBHelper.getInstance(ChatManager.access$500()).getImDAO().getConv(demoMessage.getTarget());
                        DBHelper.getInstance(ChatManager.access$500()).getImDAO().getConv(demoMessage.getFrom());
                        // The earlier message with this msgId gets its content replaced by a fixed
                        // code 80 JSON text. The recall message itself is not inserted, and
                        // notifyReceive stays false.
                        DBHelper.getInstance(ChatManager.access$500()).getImDAO().RecallMessage(recallContent, demoMessage.getMsgId());
                        // Recall listeners run later, from ChatManager$1$2$12$1, after a delay of
                        // 300, and read the updated row back by msgId.
                        ChatManager.access$300(this.handler.this$1.this$0).postDelayed(new ChatManager$1$2$12$1(this, demoMessage), 300L);
                    } else {
                        messageDB = new MessageDB();
                        messageDB.setMid(demoMessage.getMessageId());
                        messageDB.setType(demoMessage.getConvType());
                        messageDB.setMsgId(demoMessage.getMsgId());
                        // The conversation id is recomputed for each message with the same
                        // other-party rule used for the first message.
                        if (demoMessage.getConvType() == 0) {
                            if (demoMessage.getFrom().equals(ChatManager.access$000(this.handler.this$1.this$0))) {
                                messageDB.setConvId(demoMessage.getTarget());
                            } else {
                                messageDB.setConvId(demoMessage.getFrom());
                            }
                        } else {
                            messageDB.setConvId(demoMessage.getTarget());
                        }
                        messageDB.setFrom(demoMessage.getFrom());
                        messageDB.setTarget(demoMessage.getTarget());
                        messageDB.setContent_type(demoMessage.getContentType());
                        messageDB.setContent(demoMessage.getContent());
                        // Mentioned targets are stored as their toString text, or null when
                        // absent.
                        messageDB.setMentionedTarget(demoMessage.getMentionedTarget() != null ? demoMessage.getMentionedTarget().toString() : null);
                        messageDB.setUid(ChatManager.access$000(this.handler.this$1.this$0));
                        messageDB.setDirection(demoMessage.getDirection());
                        messageDB.setStatus(demoMessage.getSend_status());
                        messageDB.setSendTime(demoMessage.getSendTime());
                        // A seq of 0 is replaced by an id from SnowflakeIdWorker's generateId, and
                        // any other seq is kept as received.
                        if (demoMessage.getSeq() == 0) {
                            messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                        } else {
                            messageDB.setSeq(demoMessage.getSeq());
                        }
                        DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
                        received = true;
                        notifyReceive = true;
                    }
                } else {
                    // Content types other than 0 are stored without looking at the content, using
                    // the same field mapping.
                    messageDB.setMid(demoMessage.getMessageId());
                    messageDB.setType(demoMessage.getConvType());
                    messageDB.setMsgId(demoMessage.getMsgId());
                    if (demoMessage.getConvType() == 0) {
                        if (demoMessage.getFrom().equals(ChatManager.access$000(this.handler.this$1.this$0))) {
                            messageDB.setConvId(demoMessage.getTarget());
                        } else {
                            messageDB.setConvId(demoMessage.getFrom());
                        }
                    } else {
                        messageDB.setConvId(demoMessage.getTarget());
                    }
                    messageDB.setFrom(demoMessage.getFrom());
                    messageDB.setTarget(demoMessage.getTarget());
                    messageDB.setContent_type(demoMessage.getContentType());
                    messageDB.setContent(demoMessage.getContent());
                    messageDB.setMentionedTarget(demoMessage.getMentionedTarget() != null ? demoMessage.getMentionedTarget().toString() : null);
                    messageDB.setUid(ChatManager.access$000(this.handler.this$1.this$0));
                    messageDB.setDirection(demoMessage.getDirection());
                    messageDB.setStatus(demoMessage.getSend_status());
                    messageDB.setSendTime(demoMessage.getSendTime());
                    if (demoMessage.getSeq() == 0) {
                        messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                    } else {
                        messageDB.setSeq(demoMessage.getSeq());
                    }
                    DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
                    received = true;
                    notifyReceive = true;
                }
                // Receive listeners run from ChatManager$1$2$12$2 after a delay of 200. They query
                // the database by this row's convId and mid instead of using the message object.
                if (notifyReceive) {
                    ChatManager.access$300(this.handler.this$1.this$0).postDelayed(new ChatManager$1$2$12$2(this, demoMessage, messageDB), 200L);
                }
            } else if (message.getStatus() != 1) {
                messageDB = new MessageDB();
                messageDB.setMid(demoMessage.getMessageId());
                messageDB.setType(demoMessage.getConvType());
                messageDB.setMsgId(demoMessage.getMsgId());
                if (demoMessage.getConvType() == 0) {
                    if (demoMessage.getFrom().equals(ChatManager.access$000(this.handler.this$1.this$0))) {
                        messageDB.setConvId(demoMessage.getTarget());
                    } else {
                        messageDB.setConvId(demoMessage.getFrom());
                    }
                } else {
                    messageDB.setConvId(demoMessage.getTarget());
                }
                messageDB.setFrom(demoMessage.getFrom());
                messageDB.setTarget(demoMessage.getTarget());
                messageDB.setContent_type(demoMessage.getContentType());
                messageDB.setContent(demoMessage.getContent());
                messageDB.setMentionedTarget(demoMessage.getMentionedTarget() != null ? demoMessage.getMentionedTarget().toString() : null);
                messageDB.setUid(ChatManager.access$000(this.handler.this$1.this$0));
                messageDB.setDirection(demoMessage.getDirection());
                messageDB.setStatus(demoMessage.getSend_status());
                messageDB.setSendTime(demoMessage.getSendTime());
                if (demoMessage.getSeq() == 0) {
                    messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                } else {
                    messageDB.setSeq(demoMessage.getSeq());
                }
                DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
                // This path always posts the notification, through ChatManager$1$2$12$3, with no
                // notifyReceive check.
                ChatManager.access$300(this.handler.this$1.this$0).postDelayed(new ChatManager$1$2$12$3(this, demoMessage, messageDB), 200L);
                received = true;
            }
        }
        // One confirmation is sent per batch, not per message, for example with payload
        // {"target":"u2"}. If nothing was inserted, nothing is sent.
        if (received) {
            MqttMessage confirmMessage = new MqttMessage();
            confirmMessage.setQos(0);
            JsonObject confirmJson = new JsonObject();
            confirmJson.addProperty("target", convId);
            confirmMessage.setPayload(confirmJson.toString().getBytes(StandardCharsets.UTF_8));
            this.handler.this$1.this$0.sendMessage(MqttConstant.ConfirmMessage, confirmMessage);
            // The confirmation is logged at error level under the tag returned by access$1000.
            Log.e(ChatManager.access$1000(), confirmMessage.toString());
        }
    }
}
