/*
 * Stores a batch of chat messages from the payload of the message captured by the enclosing
 * ChatManager$1$2. The payload is split by ChatManager.access$400, its first part is parsed as a
 * JSON array, and each element is mapped to a DemoMessage. Each message is inserted, written again
 * when its stored status is not 1, or applied as a recall, and group senders missing from the
 * member table trigger a member-info request. A non-empty batch then posts a delayed callback with
 * the first message's conversation and a capped count, and publishes a confirmation naming that
 * conversation.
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

/**
 * Keeps only the enclosing ChatManager$1$2 and reads its captured message inside run, so all
 * parsing and database work happens on whichever thread executes this Runnable, not at
 * construction.
 */
class ChatManager$1$2$13
  implements Runnable
{
  /**
   * Reaches the captured val$message and, through this$1.this$0, the ChatManager whose gson,
   * sendMessage and access$ helpers the handler uses.
   */
  final ChatManager$1$2 this$2;

  ChatManager$1$2$13(ChatManager$1$2 outer)
  {
    this$2 = outer;
  }

  @Override
  public void run()
  {
    // Android's default charset is UTF-8, so this decoding matches the explicit UTF-8 encoding of
    // the payloads this class sends.
    String payload = new String(this$2.val$message.getPayload());
    String[] parts = ChatManager.access$400(this$2.this$1.this$0, payload);
    JsonParser parser = new JsonParser();
    // Only parts[0] is used, and getAsJsonArray throws if it is not a JSON array, so nothing below
    // runs for such input.
    JsonArray messages = parser.parse(parts[0]).getAsJsonArray();
    // Caps the value for the final callback at 20, so a 35-message batch gives 20 and a 7-message
    // batch gives 7. It counts every element, including a skipped first one.
    int count = Math.min(messages.size(), 20);
    // An empty array does nothing: no rows are written, no callback is posted and no confirmation
    // is sent.
    if (messages.size() != 0)
    {
      // These are set from the first element only, before its duplicate check, so they are filled
      // for the after-loop steps even when that element is skipped.
      String convId = "";
      int convType = 0;
      long firstMessageId = 0L;
      for (int index = 0; index < messages.size(); index++)
      {
        DemoMessage message = this$2.this$1.this$0.gson.fromJson(messages.get(index), DemoMessage.class);
        // Only index 0 sets the conversation fields and is checked with queryMessage; later
        // elements go straight to the getMessage lookup below.
        if (index == 0)
        {
          convType = message.convType;
          firstMessageId = message.getMessageId();
          // With convType 0 the id is whichever of from and target differs from access$000, so
          // with access$000 returning A, a message from A to B gives B and one from B to A also
          // gives B. Any other convType uses the target.
          if (message.getConvType() == 0)
          {
            if (message.getFrom().equals(ChatManager.access$000(this$2.this$1.this$0))) {
              convId = message.getTarget();
            } else {
              convId = message.getFrom();
            }
          }
          else {
            convId = message.getTarget();
          }
          // The first message of the batch is already stored: skip it
          if (DBHelper.getInstance(ChatManager.access$500()).getImDAO().queryMessage(message.getMessageId(), convId) != null) {
            // The skip also bypasses the member-info request for that element, while convType,
            // convId and firstMessageId keep the values just set.
            continue;
          }
        }
        // Unknown group sender: request the member's info
        if ((message.getConvType() == 1) && (message.getContentType() != 12) && (message.getContentType() != 0) && (DBHelper.getInstance(ChatManager.access$500()).getImDAO().getGroupMemberBYTarget(message.getTarget(), message.getFrom()) == null))
        {
          // Content types 12 and 0 never trigger this request. One request goes out at QoS 0 per
          // qualifying message, so two messages from the same unknown sender in one batch send
          // two.
          MqttMessage memberRequest = new MqttMessage();
          memberRequest.setQos(0);
          JsonObject requestBody = new JsonObject();
          requestBody.addProperty("gid", message.getTarget());
          JsonArray memberIds = new JsonArray();
          memberIds.add(message.getFrom());
          requestBody.add("mids", memberIds);
          // For group g1 and sender u7 the payload is {"gid":"g1","mids":["u7"]}.
          memberRequest.setPayload(requestBody.toString().getBytes(StandardCharsets.UTF_8));
          this$2.this$1.this$0.sendMessage(MqttConstant.getMemberInfo, memberRequest);
        }
        // The lookup by message id alone picks the branch: absent means insert, present with
        // status other than 1 means write again, and present with status 1 means only a recall is
        // applied.
        MessageDB storedMessage = DBHelper.getInstance(ChatManager.access$500()).getImDAO().getMessage(message.getMessageId());
        // Declared inside the loop, so it starts as null for each message and no mention carries
        // over from the previous one.
        String mentionedTarget = null;
        if (storedMessage == null)
        {
          // Type 0 content must be valid JSON, and a parse failure throws and drops the rest of
          // the batch. Content that is not a JSON object is not stored at all.
          if (message.getContentType() == 0)
          {
            String content = message.getContent();
            if (parser.parse(content).isJsonObject())
            {
              // Code 80 marks a recalled message
              if ((parser.parse(content).getAsJsonObject().has("code")) && (parser.parse(content).getAsJsonObject().get("code").getAsInt() == 80))
              {
                // When a row with the recalled msgId exists, its content is overwritten with a
                // fixed code-80 notice, and ChatManager$1$2$13$1 runs with this message 300 ms
                // later through access$300's postDelayed. Otherwise the recall message itself is
                // stored as a new row.
                if (DBHelper.getInstance(ChatManager.access$500()).getImDAO().getMessageByMsgId(message.getMsgId()) != null)
                {
                  DBHelper.getInstance(ChatManager.access$500()).getImDAO().RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}", message.getMsgId());
                  ChatManager.access$300(this$2.this$1.this$0).postDelayed(new ChatManager$1$2$13$1(this, message), 300L);
                }
                else
                {
                  // The same field mapping appears four times in this method, so any change to how
                  // a message is stored has to be made in each copy.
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
                  }
                  else {
                    messageDB.setConvId(message.getTarget());
                  }
                  messageDB.setFrom(message.getFrom());
                  messageDB.setTarget(message.getTarget());
                  messageDB.setContent_type(message.getContentType());
                  messageDB.setContent(message.getContent());
                  if (message.getMentionedTarget() != null) {
                    // Stored as the toString() text of the mention, or null when the message has
                    // none.
                    mentionedTarget = message.getMentionedTarget().toString();
                  }
                  messageDB.setMentionedTarget(mentionedTarget);
                  // Every row is tagged with the value from access$000, whatever the message's
                  // direction.
                  messageDB.setUid(ChatManager.access$000(this$2.this$1.this$0));
                  messageDB.setDirection(message.getDirection());
                  messageDB.setStatus(message.getSend_status());
                  messageDB.setSendTime(message.getSendTime());
                  // A seq of 0 is replaced with a newly generated id from SnowflakeIdWorker. Any
                  // nonzero seq is kept unchanged.
                  if (message.getSeq() == 0L) {
                    messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                  } else {
                    messageDB.setSeq(message.getSeq());
                  }
                  DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
                }
              }
              else
              {
                // Covers a type 0 JSON object with no code or with a code other than 80. A
                // non-numeric code makes getAsInt throw instead.
                MessageDB messageDB = new MessageDB();
                messageDB.setMid(message.getMessageId());
                messageDB.setType(message.getConvType());
                messageDB.setMsgId(message.getMsgId());
                if (message.getConvType() == 0)
                {
                  if (message.getFrom().equals(ChatManager.access$000(this$2.this$1.this$0))) {
                    messageDB.setConvId(message.getTarget());
                  } else {
                    messageDB.setConvId(message.getFrom());
                  }
                }
                else {
                  messageDB.setConvId(message.getTarget());
                }
                messageDB.setFrom(message.getFrom());
                messageDB.setTarget(message.getTarget());
                messageDB.setContent_type(message.getContentType());
                messageDB.setContent(message.getContent());
                if (message.getMentionedTarget() != null) {
                  mentionedTarget = message.getMentionedTarget().toString();
                }
                messageDB.setMentionedTarget(mentionedTarget);
                messageDB.setUid(ChatManager.access$000(this$2.this$1.this$0));
                messageDB.setDirection(message.getDirection());
                messageDB.setStatus(message.getSend_status());
                messageDB.setSendTime(message.getSendTime());
                if (message.getSeq() == 0L) {
                  messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
                } else {
                  messageDB.setSeq(message.getSeq());
                }
                DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
              }
            }
          }
          else
          {
            // Content types other than 0 are stored without any inspection of their content.
            MessageDB messageDB = new MessageDB();
            messageDB.setMid(message.getMessageId());
            messageDB.setType(message.getConvType());
            messageDB.setMsgId(message.getMsgId());
            if (message.getConvType() == 0)
            {
              if (message.getFrom().equals(ChatManager.access$000(this$2.this$1.this$0))) {
                messageDB.setConvId(message.getTarget());
              } else {
                messageDB.setConvId(message.getFrom());
              }
            }
            else {
              messageDB.setConvId(message.getTarget());
            }
            messageDB.setFrom(message.getFrom());
            messageDB.setTarget(message.getTarget());
            messageDB.setContent_type(message.getContentType());
            messageDB.setContent(message.getContent());
            if (message.getMentionedTarget() != null) {
              mentionedTarget = message.getMentionedTarget().toString();
            }
            messageDB.setMentionedTarget(mentionedTarget);
            messageDB.setUid(ChatManager.access$000(this$2.this$1.this$0));
            messageDB.setDirection(message.getDirection());
            messageDB.setStatus(message.getSend_status());
            messageDB.setSendTime(message.getSendTime());
            if (message.getSeq() == 0L) {
              messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
            } else {
              messageDB.setSeq(message.getSeq());
            }
            DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
          }
        }
        else if (storedMessage.getStatus() != 1)
        {
          // The stored row is rebuilt entirely from the incoming message, including its send
          // status, and passed to InsertMessage again.
          MessageDB messageDB = new MessageDB();
          messageDB.setMid(message.getMessageId());
          messageDB.setType(message.getConvType());
          messageDB.setMsgId(message.getMsgId());
          if (message.getConvType() == 0)
          {
            if (message.getFrom().equals(ChatManager.access$000(this$2.this$1.this$0))) {
              messageDB.setConvId(message.getTarget());
            } else {
              messageDB.setConvId(message.getFrom());
            }
          }
          else {
            messageDB.setConvId(message.getTarget());
          }
          messageDB.setFrom(message.getFrom());
          messageDB.setTarget(message.getTarget());
          messageDB.setContent_type(message.getContentType());
          messageDB.setContent(message.getContent());
          if (message.getMentionedTarget() != null) {
            mentionedTarget = message.getMentionedTarget().toString();
          }
          messageDB.setMentionedTarget(mentionedTarget);
          messageDB.setUid(ChatManager.access$000(this$2.this$1.this$0));
          messageDB.setDirection(message.getDirection());
          messageDB.setStatus(message.getSend_status());
          messageDB.setSendTime(message.getSendTime());
          if (message.getSeq() == 0L) {
            messageDB.setSeq(SnowflakeIdWorker.getInstance().generateId());
          } else {
            messageDB.setSeq(message.getSeq());
          }
          DBHelper.getInstance(ChatManager.access$500()).getImDAO().InsertMessage(messageDB);
        }
        else if (message.getContentType() == 0)
        {
          // In the status-1 case only a type 0 code-80 recall changes anything. Non-object content
          // and other codes are ignored here rather than stored, and malformed JSON still throws.
          String content = message.getContent();
          if ((parser.parse(content).isJsonObject()) && (parser.parse(content).getAsJsonObject().has("code")) && (parser.parse(content).getAsJsonObject().get("code").getAsInt() == 80))
          {
            DBHelper.getInstance(ChatManager.access$500()).getImDAO().getConv(message.getTarget());
            DBHelper.getInstance(ChatManager.access$500()).getImDAO().getConv(message.getFrom());
            // Overwrites by msgId with the same fixed notice as the insert path, then runs
            // ChatManager$1$2$13$2 with this message 300 ms later.
            DBHelper.getInstance(ChatManager.access$500()).getImDAO().RecallMessage("{\"code\": 80,\"message\":\"消息被撤回\"}", message.getMsgId());
            ChatManager.access$300(this$2.this$1.this$0).postDelayed(new ChatManager$1$2$13$2(this, message), 300L);
          }
        }
      }
      // Posted once per non-empty batch with the first element's convType, conversation id,
      // message id and the capped count. For example, a 35-message batch in conversation g1 passes
      // g1 and 20.
      ChatManager.access$300(this$2.this$1.this$0).postDelayed(new ChatManager$1$2$13$3(this, convType, convId, firstMessageId, count), 300L);
      MqttMessage confirmMessage = new MqttMessage();
      confirmMessage.setQos(0);
      JsonObject confirmBody = new JsonObject();
      // The payload is {"target":convId}, for example {"target":"g1"}. It is sent even when the
      // first element was a duplicate.
      confirmBody.addProperty("target", convId);
      confirmMessage.setPayload(confirmBody.toString().getBytes(StandardCharsets.UTF_8));
      this$2.this$1.this$0.sendMessage(MqttConstant.ConfirmMessage, confirmMessage);
      // Logs the outgoing confirmation at error level under the tag returned by access$1000.
      Log.e(ChatManager.access$1000(), confirmMessage.toString());
    }
  }
}
