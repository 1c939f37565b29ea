/*
 * The upload lease of one private image: the asset it creates, the upload operation that
 * "complete" closes, and the key under which the bytes are stored. ImageMessages binds these to a
 * queued message.
 */
package com.jalrino.talk.ui.media;

public class UploadRequest {
    public final String assetId;
    public final String uploadOperation;
    public final String uploadKey;

    public UploadRequest(String assetId, String uploadOperation, String uploadKey) {
        if (assetId == null || !assetId.matches("[A-Za-z0-9_-]{1,64}")
                || uploadOperation == null || !uploadOperation.matches("[A-Za-z0-9_-]{1,64}")
                || uploadKey == null || uploadKey.isEmpty()) {
            throw new IllegalArgumentException("Invalid upload lease");
        }
        this.assetId = assetId;
        this.uploadOperation = uploadOperation;
        this.uploadKey = uploadKey;
    }
}
