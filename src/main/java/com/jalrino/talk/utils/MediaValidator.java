package com.jalrino.talk.utils;

import java.io.File;
import java.io.IOException;

/** Checks that a file really holds an image (or, for videos, a media container) before saving it. */
final class MediaValidator {

    private MediaValidator() {
    }

    static boolean validate(File file, boolean isImage) throws IOException {
        return MediaTypeSniffer.isMediaFile(file, isImage);
    }
}
