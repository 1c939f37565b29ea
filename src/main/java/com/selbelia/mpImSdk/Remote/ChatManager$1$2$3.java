/*
 * Inserts the captured conversation through ImDAO and then publishes a QoS 0 pull request on
 * MqttConstant.pullMsg for page 1 with pagesize 60 of that conversation. The request is keyed by
 * the conversation id and its last message id, and the JSON is logged under the tag MRSend before
 * the UTF-8 bytes are sent.
 */
package com.selbelia.mpImSdk.Remote;

import android.util.Log;

import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.Constant.MqttConstant;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.ImDAO;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttMessage;

class ChatManager$1$2$3
  implements Runnable
{
  final ChatManager$1$2 this$2;
  final ConversationBean val$conversationBean;

  ChatManager$1$2$3(ChatManager$1$2 outer, ConversationBean conversationBean)
  {
    this$2 = outer;
    val$conversationBean = conversationBean;
  }

  @Override
  public void run()
  {
    ImDAO imDAO = DBHelper.getInstance(ChatManager.access$500()).getImDAO();
    Integer one = 1;
    imDAO.insertConv(this.val$conversationBean);
    MqttMessage pullRequest = new MqttMessage();
    pullRequest.setQos(0);
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("page", one);
    jsonObject.addProperty("pagesize", Integer.valueOf(60));
    // For example, conversation g1 with a last mid of 7 sends
    // {"page":1,"pagesize":60,"messageId":7,"target":"g1","version":1}.
    jsonObject.addProperty("messageId", Long.valueOf(this.val$conversationBean.getLastMid()));
    jsonObject.addProperty("target", this.val$conversationBean.getConvId());
    jsonObject.addProperty("version", one);
    Log.e("MRSend", jsonObject.toString());
    pullRequest.setPayload(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
    this.this$2.this$1.this$0.sendMessage(MqttConstant.pullMsg, pullRequest);
  }
}
