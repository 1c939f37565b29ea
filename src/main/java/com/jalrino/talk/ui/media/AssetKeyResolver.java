/*
 * Checks that a parsed asset message belongs to the given user's conversation and builds its media
 * URL. Every malformed or mismatched case returns the empty string, including missing
 * assetRevision or mime fields.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.Objects;

/** 计算媒体资产可解析的存储key，无效消息返回空字符串。 */
public final class AssetKeyResolver {
    private AssetKeyResolver() {}

    public static String buildAssetKey(String scope, String userId, QueryMessageBean message) {
        try {
            if (message == null || userId == null || message.getContent() == null
                    || message.getContent().length() > 16_384) return "";
            JsonObject object = new JsonParser()
                    .parse(message.getContent()).getAsJsonObject();
            if (!object.has("assetId")) return "";
            String conversationUserId = message.getConvId();
            // For a one-to-one message, an outgoing one (direction 1) must come from userId and
            // any other from the conversation's id. Type 1 skips this check, and all other types
            // are rejected.
            if (message.getType() == 0) {
                // 单聊：发送方须与消息方向相符
                if (message.getDirection() == 1 && !userId.equals(message.getFrom())) return "";
                if (message.getDirection() != 1 && !Objects.equals(conversationUserId, message.getFrom())) {
                    return "";
                }
            } else if (message.getType() != 1) return "";
            return MediaAssets.buildMediaUrl(scope, MediaAssets.conversationKey(message.getType(), userId, conversationUserId),
                    object.get("assetId").getAsString(), object.get("assetRevision").getAsLong(),
                    object.get("mime").getAsString());
        } catch (RuntimeException ignored) { return ""; }
    }
}
