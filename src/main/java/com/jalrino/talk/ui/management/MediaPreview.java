/*
 * Decides what an image or video preview should show and whether it is only a placeholder. It also
 * provides a small limiter for retrying loads. For restricted media, forMedia prefers the remote
 * image, then a local file that differs from the thumbnail, then the thumbnail.
 */
package com.jalrino.talk.ui.management;

public final class MediaPreview {
    public final String text;
    public final String mediaType;
    public final boolean placeholder;

    private MediaPreview(String text, String mediaType, boolean placeholder) {
        // A null text becomes empty, so matches can compare texts without null checks.
        this.text = text == null ? "" : text;
        this.mediaType = mediaType;
        this.placeholder = placeholder;
    }

    public boolean matches(MediaPreview other) {
        // Media type is ignored, so two previews differ only by text or by the placeholder flag.
        return other != null && this.text.equals(other.text)
                && this.placeholder == other.placeholder;
    }

    // messageType 3 is an image, 6 a video.
    public static MediaPreview forMedia(
            int messageType,
            String remoteUrl,
            String localPath,
            String thumbnailUrl,
            boolean unrestricted) {
        String mediaType;
        if (messageType == 3) {
            mediaType = "图片";
        } else if (messageType == 6) {
            mediaType = "视频";
        } else {
            // Any other message type yields an empty preview that is not a placeholder.
            return new MediaPreview("", "", false);
        }
        // When unrestricted, the result is always a placeholder: the thumbnail for images and
        // empty text for videos.
        if (unrestricted) {
            String text = messageType == 3 ? thumbnailUrl : "";
            return new MediaPreview(text, mediaType, true);
        }
        if (messageType == 3
                && remoteUrl != null && !remoteUrl.isEmpty()) {
            return new MediaPreview(remoteUrl, mediaType, false);
        }
        // Videos never use the remote URL. A local path equal to the thumbnail falls through to
        // the placeholder.
        if (localPath != null && !localPath.isEmpty()
                && !localPath.equals(thumbnailUrl)) {
            return new MediaPreview(localPath, mediaType, false);
        }
        String thumbnail = messageType == 3
                ? thumbnailUrl
                : "";
        return new MediaPreview(thumbnail, mediaType, true);
    }

    /**
     * Allows at most three attempts, one in flight at a time and at least five seconds apart. A
     * failed result blocks every later attempt, and a successful result clears the failed flag.
     * Not synchronized.
     */
    public static final class RateLimiter {
        private static final int MAX_ATTEMPTS = 3;
        private static final long MIN_INTERVAL_MILLIS = 5_000L;

        private int attempts;
        private long lastAttemptAt;
        private boolean pending;
        private boolean failed;

        public boolean tryAcquire(long now) {
            if (pending || failed || attempts >= MAX_ATTEMPTS) return false;
            // Example: after a first attempt at 0 that succeeds, a second is allowed at 5000 but
            // refused at 4999. The first attempt has no interval check.
            if (attempts > 0 && now - lastAttemptAt < MIN_INTERVAL_MILLIS) {
                return false;
            }
            attempts += 1;
            lastAttemptAt = now;
            pending = true;
            return true;
        }

        public void onResult(boolean failed) {
            pending = false;
            this.failed = failed;
        }
    }

    public static boolean isUnrestricted(
            boolean unknown,
            boolean stale,
            boolean inaccessible,
            boolean banned,
            boolean manualLimited,
            boolean hasRetention,
            int retentionSeconds) {
        // A negative retention such as -1 counts as restricted only when hasRetention is set.
        return !unknown && !stale && !inaccessible && !banned && !manualLimited
                && (!hasRetention || retentionSeconds >= 0);
    }
}
