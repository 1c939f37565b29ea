/*
 * Converts local send records into SDK MessageDB rows and keeps those rows in step with the
 * record. toMessageDB builds a new outgoing row keyed by the record's client sequence.
 * applyLocalPath and applyServerState patch an existing row's content and status, and
 * matchesPublished tests whether a row already reflects a published record. Row content is the
 * JSON string from the envelope's payload, parsed again whenever a local path or asset id must be
 * added or compared.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;

public final class MessageMappers {
  private MessageMappers() {}

  public static boolean matchesPublished(StatusRules.LocalRecord record, MessageDB message) {
    // Unpublished records impose no condition, so any row matches. An unparsable id counts as no
    // match.
    if (!"PUBLISHED".equals(record.state)) return true;
    try {
      return message != null
          && message.getStatus() == 1
          && message.getMsgId() == Long.parseLong(record.messageId)
          && message.getMid() == Long.parseLong(record.deliveryId);
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  /* Adds the local file path to an outgoing image whose content names the record's asset. */
  public static void applyLocalPath(MessageDB message, StatusRules.LocalRecord record) {
    // Only an outgoing row whose from and uid both equal the record's sender gets the path, and
    // hidden records are skipped.
    if ((record.contentType != 3 && record.contentType != 13)
        || record.localPath == null || record.hidden || message == null
        || message.getDirection() != 1 || !record.sender.equals(message.getFrom())
        || !record.sender.equals(message.getUid())) {
      return;
    }
    try {
      JsonObject content =
          new JsonParser().parse(message.getContent()).getAsJsonObject();
      // Content naming another asset or no asset is left alone, and malformed content is ignored
      // in the same way.
      if (record.assetId == null || !content.has("assetId")
          || !record.assetId.equals(content.get("assetId").getAsString())) {
        return;
      }
      content.addProperty("localPath", record.localPath);
      message.setContent(content.toString());
    } catch (RuntimeException ignored) {
    }
  }

  public static MessageDB toMessageDB(StatusRules.LocalRecord record) {
    JsonObject envelope = new JsonParser().parse(record.payloadJson).getAsJsonObject();
    JsonObject payload = envelope.getAsJsonObject("payload");

    MessageDB message = new MessageDB();
    // The client sequence fills both seq and mid until applyServerState replaces mid with the
    // delivery id. A non-numeric clientSeq throws NumberFormatException.
    long clientSeq = Long.parseLong(record.clientSeq);
    message.setSeq(clientSeq);
    message.setMid(clientSeq);
    message.setUid(record.sender);
    message.setFrom(record.sender);
    message.setTarget(record.target);
    message.setConvId(record.target);
    message.setType(record.conversationType);
    message.setContent_type(record.contentType);

    /* Images also carry their local file path in the message content. */
    String content = payload.get("content").getAsString();
    if ((record.contentType == 3 || record.contentType == 13) && record.localPath != null) {
      JsonObject imageContent =
          new JsonParser().parse(content).getAsJsonObject();
      imageContent.addProperty("localPath", record.localPath);
      content = imageContent.toString();
    }
    message.setContent(content);
    // Status 2 is also what applyServerState falls back to when a published record's ids are
    // invalid.
    message.setDirection(1);
    message.setStatus(2);
    message.setSendTime(record.createdAtMs);
    if (payload.has("mentionedTarget")) {
      // Stored as the raw JSON text of the element, not as a parsed value.
      message.setMentionedTarget(payload.get("mentionedTarget").toString());
    }
    return message;
  }

  public static void applyServerState(
      MessageDB message, StatusRules.LocalRecord record, long now) {
    // The owner is checked before anything is written, so a mismatched row is never changed.
    if (message.getSeq() != Long.parseLong(record.clientSeq)
        || !record.sender.equals(message.getUid())) {
      throw new SecurityException("SDK message owner mismatch");
    }
    /* Unpublished text shows the content of the record's envelope. */
    if ((record.contentType == 1 || record.contentType == 17)
        && message.getMsgId() == 0L && record.payloadJson != null) {
      JsonObject envelope =
          new JsonParser().parse(record.payloadJson).getAsJsonObject();
      message.setContent(
          envelope.getAsJsonObject("payload").get("content").getAsString());
    }
    /* An unpublished image whose content names another asset is rebuilt from the record. */
    if ((record.contentType == 3 || record.contentType == 13)
        && record.uploadOperation != null && record.payloadJson != null
        && message.getMsgId() == 0L) {
      try {
        JsonObject visible = new JsonParser().parse(message.getContent()).getAsJsonObject();
        boolean matchesRecord = record.assetId.equals(
            visible.has("assetId") ? visible.get("assetId").getAsString() : "");
        if (!matchesRecord) {
          // toMessageDB rebuilds the content with the record's asset id and merges the local path
          // again; only its content is copied over.
          message.setContent(toMessageDB(record).getContent());
        }
      } catch (RuntimeException ignored) {
      }
    }
    /* Once the record is terminal, the imported sticker's local path is dropped. */
    if (record.importedStickerPath != null && StatusRules.isTerminal(record.state)) {
      try {
        JsonObject visible = new JsonParser().parse(message.getContent()).getAsJsonObject();
        String visiblePath =
            visible.has("localPath") ? visible.get("localPath").getAsString() : null;
        // Only the exact imported path is removed, so a path set elsewhere survives.
        if (record.importedStickerPath.equals(visiblePath)) {
          visible.remove("localPath");
          message.setContent(visible.toString());
        }
      } catch (RuntimeException ignored) {
      }
    }
    // For example, messageId "900", deliveryId "77" and a positive publishedAtMs give mid 77,
    // msgId 900 and status 1. A zero or unparsable value only sets status 2, because every setter
    // runs after the checks.
    if ("PUBLISHED".equals(record.state)) {
      try {
        long messageId = Long.parseLong(record.messageId);
        long deliveryId = Long.parseLong(record.deliveryId);
        if (messageId <= 0L || deliveryId <= 0L || record.publishedAtMs <= 0L) {
          throw new IllegalArgumentException("Missing publication identity");
        }
        message.setMid(deliveryId);
        message.setMsgId(messageId);
        message.setSendTime(record.publishedAtMs);
        message.setStatus(1);
      } catch (RuntimeException invalid) {
        message.setStatus(2);
      }
    } else {
      message.setStatus(StatusRules.deliveryStatus(record, now));
    }
  }
}
