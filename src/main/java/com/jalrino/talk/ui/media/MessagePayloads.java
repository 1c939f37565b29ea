/*
 * Builds the JSON envelopes for outgoing text and share (card) sends as StatusRules.LocalRecord
 * objects and rewrites their content through ShareSanitizer. A share starts as a text send from
 * createTextMessage and is then retyped to 17 with the share JSON as its content; createShare also
 * sanitizes it. Envelopes carry operation id, epoch and expiry metadata, which
 * stripModerationFields returns a copy without. Each builder rechecks the serialized UTF-8 size
 * against 64 KiB.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class MessagePayloads {

    private MessagePayloads() {
    }

    /**
     * record.payloadJson itself is not changed; a new string is returned with conv, sender and
     * payload kept.
     */
    public static String stripModerationFields(StatusRules.LocalRecord record) {
        JsonObject envelope = new JsonParser().parse(record.payloadJson).getAsJsonObject();
        for (String field : Arrays.asList(
            "operationId",
            "clientEpoch",
            "moderationProtocol",
            "moderationExpiresAtMs"
        )) {
            envelope.remove(field);
        }
        return envelope.toString();
    }

    /**
     * Rejects the whole send on any bad argument. conversationType may only be 0 or 1. The text
     * limit counts code points, so a surrogate-pair emoji counts as 1, not 2. The upper bound on
     * createdAtMs keeps createdAtMs + 30000 from overflowing. A null mention list is allowed.
     */
    public static StatusRules.LocalRecord createTextMessage(
            String operationId,
            String sender,
            String scope,
            String epoch,
            long clientSeq,
            int conversationType,
            String target,
            String text,
            List<String> mentionedTargets,
            boolean includeAll,
            long createdAtMs
    ) {
        if (operationId == null || !operationId.matches("[A-Za-z0-9_-]{1,64}")
                || sender == null || sender.isEmpty() || scope == null
                || epoch == null || !epoch.matches("[A-Za-z0-9_-]{1,64}")
                || clientSeq <= 0L
                || conversationType < 0 || conversationType > 1
                || target == null || target.isEmpty() || target.length() > 100
                || text == null
                || text.codePointCount(0, text.length()) > 10000
                || createdAtMs < 0L
                || createdAtMs > Long.MAX_VALUE - 30000L
                || mentionedTargets != null
                && mentionedTargets.size() > 100) {
            throw new IllegalArgumentException("Invalid text send");
        }
        StatusRules.LocalRecord record = new StatusRules.LocalRecord();
        record.operationId = operationId;
        record.scope = scope;
        record.sender = sender;
        record.epoch = epoch;
        // Stored as a decimal string, which PendingSendTracker compares against Long.toString of
        // its snapshot.
        record.clientSeq = Long.toString(clientSeq);
        record.conversationType = conversationType;
        record.contentType = 1;
        record.target = target;
        record.createdAtMs = createdAtMs;
        // The expiry is 30 seconds after creation and is also written into the envelope below.
        record.expiresAtMs = createdAtMs + 30000L;

        JsonObject envelope = new JsonObject();
        envelope.addProperty("sender", sender);
        envelope.addProperty("operationId", operationId);
        envelope.addProperty("clientEpoch", epoch);
        envelope.addProperty(
            "moderationProtocol",
            1
        );
        envelope.addProperty("moderationExpiresAtMs", record.expiresAtMs);
        JsonObject public01Conversation = new JsonObject();
        public01Conversation.addProperty("type", conversationType);
        public01Conversation.addProperty("target", target);
        public01Conversation.addProperty("line", 1);
        envelope.add("conv", public01Conversation);
        JsonObject payload = new JsonObject();
        payload.addProperty("type", 1);
        payload.addProperty("seq", clientSeq);
        payload.addProperty("content", text);
        JsonArray mentions = new JsonArray();
        // With includeAll set, the mention list is ignored completely, not even checked, and only
        // "ALL" is sent.
        if (includeAll) {
            mentions.add("ALL");
        } else {
            if (mentionedTargets != null) {
                for (String mention : new ArrayList<>(mentionedTargets)) {
                    // One null or over-100-character mention rejects the whole send. Empty strings
                    // are accepted.
                    if (mention == null || mention.length() > 100) {
                        throw new IllegalArgumentException("Invalid mention");
                    }
                    mentions.add(mention);
                }
            }
        }
        // The mentionedTarget key is left out entirely when there are no mentions.
        if (mentions.size() > 0) {
            payload.add("mentionedTarget", mentions);
        }
        envelope.add("payload", payload);
        record.payloadJson = envelope.toString();
        // The limit is on UTF-8 bytes of the whole envelope. For example, 10000 four-byte code
        // points already come to 40000 bytes before the other fields are added.
        if (record.payloadJson.getBytes(StandardCharsets.UTF_8).length
                > 65536) {
            throw new IllegalArgumentException("Text send too large");
        }
        return record;
    }

    /**
     * The same as buildShare, followed by sanitizePayloadContent, which throws if the record is
     * already marked transportDispatched.
     */
    public static StatusRules.LocalRecord createShare(
            String operationId,
            String sender,
            String scope,
            String epoch,
            long clientSeq,
            int conversationType,
            String target,
            JsonObject share,
            List<String> mentions,
            boolean includeAll,
            long createdAtMs
    ) {
        StatusRules.LocalRecord record = buildShare(
            operationId, sender, scope, epoch, clientSeq,
            conversationType, target, share, mentions, includeAll, createdAtMs);
        sanitizePayloadContent(record);
        return record;
    }

    public static StatusRules.LocalRecord buildShare(
            String operationId,
            String sender,
            String scope,
            String epoch,
            long clientSeq,
            int conversationType,
            String target,
            JsonObject share,
            List<String> mentions,
            boolean includeAll,
            long createdAtMs
    ) {
        // The length is measured in UTF-16 characters of the compact JSON, not in bytes.
        if (share == null
                || share.toString().length() > 10000) {
            throw new IllegalArgumentException("Invalid share");
        }
        // Built as a text send first, then turned into a card payload.
        StatusRules.LocalRecord record = createTextMessage(
            operationId, sender, scope, epoch, clientSeq, conversationType,
            target, "\u5206\u4eab", mentions, includeAll, createdAtMs);
        // Seq, mentions, conv and the moderation fields carry over from the text send; only the
        // payload type and content are replaced.
        JsonObject envelope = new JsonParser().parse(record.payloadJson)
            .getAsJsonObject();
        envelope.getAsJsonObject("payload").addProperty(
            "type", 17);
        envelope.getAsJsonObject("payload").addProperty(
            "content", share.toString());
        record.contentType = 17;
        record.payloadJson = envelope.toString();
        return record;
    }

    /**
     * QoS 0 means MQTT at-most-once delivery, with no retry by the client.
     */
    public static MqttMessage toMqttMessage(String payloadJson) {
        MqttMessage message = new MqttMessage(payloadJson.getBytes(StandardCharsets.UTF_8));
        message.setQos(0);
        return message;
    }

    /**
     * Refuses records already marked dispatched. Type 1 content goes through stripQuoteHeader.
     * Type 17 content is parsed as a JSON object and passed through sanitizeShare. Any other type
     * is rejected. The size is checked again because sanitizing can change the length.
     */
    public static void sanitizePayloadContent(StatusRules.LocalRecord record) {
        if (record.transportDispatched) {
            throw new IllegalStateException("Dispatched payload is immutable");
        }
        JsonObject envelope = new JsonParser().parse(record.payloadJson).getAsJsonObject();
        JsonObject payload = envelope.getAsJsonObject("payload");
        String content;
        switch (record.contentType) {
            case 1:
                content = ShareSanitizer.stripQuoteHeader(
                    payload.get("content").getAsString());
                break;
            case 17:
                content = ShareSanitizer.sanitizeShare(
                    new JsonParser().parse(payload.get("content").getAsString())
                        .getAsJsonObject()).toString();
                break;
            default:
                throw new IllegalArgumentException("Not a text/card send");
        }
        payload.addProperty("content", content);
        record.payloadJson = envelope.toString();
        if (record.payloadJson.getBytes(StandardCharsets.UTF_8).length
                > 65536) {
            throw new IllegalArgumentException("Share too large");
        }
    }
}
