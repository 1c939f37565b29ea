/*
 * Builds outgoing image send records and later binds an upload lease to them. createImageSend
 * checks the image metadata and lets MessagePayloads.createTextMessage build a base record with
 * empty text. It then rewrites that record's JSON envelope into a type-3 payload whose content is
 * a JSON string holding the asset fields. applyImageLease parses that same nested content string,
 * swaps in the lease's asset id, and stores the lease's operation and key on the record.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;

public final class ImageMessages {
  private ImageMessages() {}

  public static StatusRules.LocalRecord createImageSend(
      String clientMessageId,
      String publicationId,
      String payloadClientId,
      String ownerUid,
      long ownerEpoch,
      int conversationType,
      String targetId,
      String assetId,
      String contentDigest,
      int width,
      int height,
      String mimeType,
      String localPath,
      long nowMs) {
    // Accepts only asset ids of 1 to 64 letters, digits, '_' or '-', a 64-character lowercase hex
    // digest, sides of 1 to 12000 pixels and one of three MIME types. The nowMs bound keeps nowMs
    // + 120000 from overflowing.
    if (assetId == null || !assetId.matches("[A-Za-z0-9_-]{1,64}")
        || contentDigest == null || !contentDigest.matches("[0-9a-f]{64}")
        || width < 1 || height < 1 || width > 12000 || height > 12000
        || !Arrays.asList("image/jpeg", "image/png", "image/gif").contains(mimeType)
        || nowMs > Long.MAX_VALUE - 120000L) {
      throw new IllegalArgumentException("Invalid image send");
    }
    JsonObject content = new JsonObject();
    content.addProperty("assetId", assetId);
    content.addProperty("assetRevision", 1);
    content.addProperty("digest", contentDigest);
    content.addProperty("width", width);
    content.addProperty("height", height);
    content.addProperty("mime", mimeType);
    StatusRules.LocalRecord record = MessagePayloads.createTextMessage(
        clientMessageId, publicationId, payloadClientId, ownerUid, ownerEpoch,
        conversationType, targetId, "", Collections.emptyList(), false, nowMs);
    record.contentType = 3;
    record.assetId = assetId;
    record.localPath = localPath;
    record.expiresAtMs = nowMs + 120000L;
    // The text envelope is reparsed so every field from createTextMessage is kept. Content is JSON
    // text stored inside JSON, so readers must parse it twice.
    JsonObject envelope = new JsonParser().parse(record.payloadJson).getAsJsonObject();
    envelope.addProperty("moderationExpiresAtMs", record.expiresAtMs);
    envelope.getAsJsonObject("payload").addProperty("type", 3);
    envelope.getAsJsonObject("payload").addProperty("content", content.toString());
    record.payloadJson = envelope.toString();
    return record;
  }

  public static void applyImageLease(StatusRules.LocalRecord record, UploadRequest lease) {
    if ((record.contentType != 3 && record.contentType != 13) || lease == null) {
      throw new SecurityException("Image lease required");
    }
    // Once a lease is bound, only the identical lease is accepted again, which makes a repeat call
    // a no-op.
    if (record.uploadOperation != null) {
      if (!lease.uploadOperation.equals(record.uploadOperation)
          || !lease.assetId.equals(record.assetId)
          || !lease.uploadKey.equals(record.uploadKey)) {
        throw new SecurityException("Image lease changed");
      }
      return;
    }
    // A first binding changes the asset id inside the payload, so it is refused once sending has
    // begun, a cancel is pending or the state is terminal.
    if (record.transportDispatched || record.transportAttempts > 0
        || record.cancelRequested || StatusRules.isTerminal(record.state)) {
      throw new SecurityException("Image already frozen");
    }
    JsonObject envelope = new JsonParser().parse(record.payloadJson).getAsJsonObject();
    JsonObject content = new JsonParser().parse(
        envelope.getAsJsonObject("payload").get("content").getAsString()).getAsJsonObject();
    content.addProperty("assetId", lease.assetId);
    envelope.getAsJsonObject("payload").addProperty("content", content.toString());
    record.payloadJson = envelope.toString();
    record.assetId = lease.assetId;
    record.uploadOperation = lease.uploadOperation;
    record.uploadKey = lease.uploadKey;
  }
}
