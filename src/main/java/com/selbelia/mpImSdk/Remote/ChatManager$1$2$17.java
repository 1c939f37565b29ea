/*
 * Stores a batch of messages from the captured payload. The first part returned by
 * ChatManager.access$400 is parsed as a JSON array, and each element is mapped to a DemoMessage
 * and inserted as a MessageDB. Unlike ChatManager$1$2$13, it applies no recall handling and no
 * stored-status check, and it sends no confirmation or delayed callback. Only the first element is
 * checked for an existing row, and group senders missing locally trigger a member-info request.
 */
package com.selbelia.mpImSdk.Remote;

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

class ChatManager$1$2$17
  implements Runnable
{
  final ChatManager$1$2 this$2;

  ChatManager$1$2$17(ChatManager$1$2 outer)
  {
    this$2 = outer;
  }

  @Override
  public void run()
  {
    String payload = new String(this$2.val$message.getPayload());
    String[] parts = ChatManager.access$400(this$2.this$1.this$0, payload);
    // getAsJsonArray throws if parts[0] is not a JSON array, so such a payload stores nothing.
    JsonArray messages = new JsonParser().parse(parts[0]).getAsJsonArray();
    // An empty array stores nothing and sends nothing.
    if (messages.size() != 0) {
      for (int index = 0; index < messages.size(); index++)
      {
        DemoMessage message = this$2.this$1.this$0.gson.fromJson(messages.get(index), DemoMessage.class);
        // Only index 0 is checked against existing rows. With access$000 returning A, a convType 0
        // message from A to B is checked as (mid, B). A match skips only that element.
        if (index == 0)
        {
          String convId;
          if (message.getConvType() == 0) {
            if (message.getFrom().equals(ChatManager.access$000(this$2.this$1.this$0))) {
              convId = message.getTarget();
            } else {
              convId = message.getFrom();
            }
          } else {
            convId = message.getTarget();
          }
          // The first message of the batch is already stored: skip it
          if (DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryMessage(message.getMessageId(), convId) != null) {
            continue;
          }
        }
        // Unknown group sender: request the member's info
        if ((message.getConvType() == 1) && (message.getContentType() != 12) && (message.getContentType() != 0) && (DBHelper.getInstance(ChatManager.access$500()).getImDAO().getGroupMemberBYTarget(message.getTarget(), message.getFrom()) == null))
        {
          // Content types 12 and 0 never request member info. Each qualifying message sends its
          // own QoS 0 request, for example {"gid":"g1","mids":["u7"]}.
          MqttMessage memberRequest = new MqttMessage();
          memberRequest.setQos(0);
          JsonObject requestBody = new JsonObject();
          requestBody.addProperty("gid", message.getTarget());
          JsonArray memberIds = new JsonArray();
          memberIds.add(message.getFrom());
          requestBody.add("mids", memberIds);
          memberRequest.setPayload(requestBody.toString().getBytes(StandardCharsets.UTF_8));
          this$2.this$1.this$0.sendMessage(MqttConstant.getMemberInfo, memberRequest);
        }
        // Every element that reaches this point is written, whatever its content type or any row
        // already stored under its id.
        MessageDB messageDB = new MessageDB();
        messageDB.setMid(message.getMessageId());
        messageDB.setType(message.getConvType());
        messageDB.setMsgId(message.getMsgId());
        if (message.getConvType() == 0) {
          if (message.getFrom().equals(ChatManager.access$000(this$2.this$1.this$0))) {
            messageDB.setConvId(message.getTarget());
          } else {
            messageDB.setConvId(message.getFrom());
          }
        } else {
          messageDB.setConvId(message.getTarget());
        }
        messageDB.setFrom(message.getFrom());
        messageDB.setTarget(message.getTarget());
        messageDB.setContent_type(message.getContentType());
        messageDB.setContent(message.getContent());
        // Stored as the toString() text of the mention, or null when the message has none.
        messageDB.setMentionedTarget(message.getMentionedTarget() != null ? message.getMentionedTarget().toString() : null);
        messageDB.setUid(ChatManager.access$000(this$2.this$1.this$0));
        messageDB.setDirection(message.getDirection());
        messageDB.setStatus(message.getSend_status());
        messageDB.setSendTime(message.getSendTime());
        // A seq of 0 is replaced with a newly generated id. Any nonzero seq is kept as received.
        if (message.getSeq() == 0L) {
          messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
        } else {
          messageDB.setSeq(message.getSeq());
        }
        DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
      }
    }
  }
}
