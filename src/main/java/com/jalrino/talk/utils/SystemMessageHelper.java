/*
 * Turns a raw system message into display text. Plain text that doesn't look like JSON passes
 * through unchanged. A JSON object supplies an optional message and a numeric code, and a known
 * code replaces the text with a fixed string or a template quoting the user name. Anything else
 * yields a fixed placeholder label. One shared instance serves the process.
 */
package com.jalrino.talk.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SystemMessageHelper {
    /**
     * Created on the first getInstance call; the context passed then is kept, and later context
     * arguments are ignored.
     */
    private static volatile SystemMessageHelper instance;

    Context context;

    /**
     * These are constant final ints, which lets them serve as case labels below.
     */
    final int CODE_FRIEND_ADDED = 201;
    final int CODE_FRIEND_ACCEPTED = 202;
    final int CODE_REJECTED = 401;
    final int CODE_NOT_FRIEND = 402;
    final int CODE_GROUP_MUTED = 403;
    final int CODE_NOT_MEMBER = 404;
    final int CODE_MUTED = 405;
    final int CODE_GROUP_BANNED = 406;
    final int CODE_GROUP_DISSOLVED = 407;
    final int CODE_MESSAGE_RECALLED = 80;

    JsonParser parser;

    public SystemMessageHelper(Context context){
        friendAddedTemplate = "你已添加了%s ，现在可以开始聊天了";
        friendAcceptedTemplate = "你通过了%s的朋友验证请求，现在可以开始聊天了";
        rejectedText = "对方已拒收";
        notFriendText = "你们还不是好友";
        groupMutedText = "该群已禁言";
        notMemberText = "不是群成员";
        mutedText = "禁言中";
        groupBannedText = "该群已封禁";
        groupDissolvedText = "群已解散";
        messageRecalledText = "消息已被撤回";
        parser = new JsonParser();
        this.context = context;
    }

    public static SystemMessageHelper getInstance(Context context){
        if(instance == null){
            synchronized (SystemMessageHelper.class){
                if(instance == null) instance = new SystemMessageHelper(context);
            }
        }

        return instance;
    }

    public String formatSystemMessage(String originalMessage, String userName) {
        if(originalMessage == null || originalMessage.trim().isEmpty()) return "";

        String formattedMessage = "[系统消息]";
        String trimmed = originalMessage.trim();
        // Only text starting with { or [ is parsed, plus the literal null, which parses to JSON
        // null and so returns the placeholder. Other text comes back untrimmed.
        if(!trimmed.startsWith("{") && !trimmed.startsWith("[") && !"null".equals(trimmed)) return originalMessage;
            
        try {
            JsonElement jsonElement = parser.parse(trimmed);
            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                JsonElement messageElement = jsonObject.get("message");
                JsonElement codeElement = jsonObject.get("code");

                // A non-blank string message replaces the placeholder and is what unknown or
                // absent codes return.
                if (messageElement != null && messageElement.isJsonPrimitive() && messageElement.getAsJsonPrimitive().isString() && !messageElement.getAsString().trim().isEmpty())
                    formattedMessage = messageElement.getAsString();

                // code may be a JSON number or string but not a boolean; "201" and 201 both pass,
                // while 201.5 fails the pattern below.
                if (codeElement == null || !codeElement.isJsonPrimitive() || codeElement.getAsJsonPrimitive().isBoolean()) return formattedMessage;
                String code = codeElement.getAsString();
                if (!code.matches("-?[0-9]{1,10}"))  return formattedMessage;

                // The pattern allows ten digits, so "9999999999" passes it but overflows here. The
                // exception is caught, and the message found so far is returned.
                int intCode = Integer.parseInt(code);

                switch (intCode){
                    case CODE_FRIEND_ADDED:
                        // Example: code 201 with userName abc fills the template with "abc" in
                        // quotes; a null userName becomes "null" in quotes.
                        formattedMessage = String.format(friendAddedTemplate, "\"" + userName + "\"");
                        break;
                    case CODE_FRIEND_ACCEPTED:
                        formattedMessage = String.format(friendAcceptedTemplate, "\"" + userName + "\"");
                        break;
                    case CODE_REJECTED:
                        formattedMessage = rejectedText;
                        break;
                    case CODE_NOT_FRIEND:
                        formattedMessage = notFriendText;
                        break;
                    case CODE_GROUP_MUTED:
                        formattedMessage = groupMutedText;
                        break;
                    case CODE_NOT_MEMBER:
                        formattedMessage = notMemberText;
                        break;
                    case CODE_MUTED:
                        formattedMessage = mutedText;
                        break;
                    case CODE_GROUP_BANNED:
                        formattedMessage = groupBannedText;
                        break;
                    case CODE_GROUP_DISSOLVED:
                        formattedMessage = groupDissolvedText;
                        break;
                    case CODE_MESSAGE_RECALLED:
                        formattedMessage = messageRecalledText;
                        break;
                }

            }
        }catch (RuntimeException ignored){}

        return formattedMessage;
    }

    /**
     * Set by the constructor; the two templates each take one %s for the quoted user name.
     */
    String friendAddedTemplate;
    String friendAcceptedTemplate;
    String rejectedText;
    String notFriendText;
    String groupMutedText;
    String notMemberText;
    String mutedText;
    String groupBannedText;
    String groupDissolvedText;
    String messageRecalledText;
}
