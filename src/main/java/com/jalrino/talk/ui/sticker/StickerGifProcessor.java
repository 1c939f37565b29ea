/*
 * Caps a chosen GIF at 20 MiB, rewrites it with GifSanitizer and runs GifValidator on the
 * rewritten bytes, which are what is returned.
 */
package com.jalrino.talk.ui.sticker;

import java.io.IOException;

/**
 * Validates and canonicalizes a user-selected GIF.
 */
public final class StickerGifProcessor {
    private StickerGifProcessor() {
    }

    public static byte[] process(byte[] gifBytes) throws IOException {
        if (gifBytes == null
                || gifBytes.length > 20 * 1024 * 1024) {
            throw new IOException("请选择20MB以内的GIF");
        }
        // The sanitizer's own 32 MiB cap cannot trigger here because of the smaller check above.
        byte[] prepared = GifSanitizer.sanitize(gifBytes);
        GifValidator.validateGif(prepared);
        return prepared;
    }
}
