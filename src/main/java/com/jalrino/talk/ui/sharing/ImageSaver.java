/*
 * Saves a generated PNG through a pluggable target in a fixed order: create, openStream, write,
 * close, publish. If anything fails after the entry is created, the entry is discarded and the
 * original error is rethrown.
 */
package com.jalrino.talk.ui.sharing;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public final class ImageSaver {
    private ImageSaver() {
    }

    /**
     * Returning false signals an encoding failure, which writeImage turns into an IOException.
     */
    public interface StreamWriter {
        boolean write(OutputStream stream) throws IOException;
    }

    public interface ImageTarget<T> {
        T create(String fileName) throws IOException;
        OutputStream openStream(T image) throws IOException;
        void publish(T image) throws IOException;
        void discard(T image) throws IOException;
    }

    public static <T> T writeImage(ImageTarget<T> target, StreamWriter writer) throws IOException {
        // The millisecond time plus a hyphen-free random UUID keeps names distinct even when two
        // saves start in the same millisecond.
        String name = "Mina_Card_" + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString().replace("-", "") + ".png";
        T image = target.create(name);
        // A null entry throws before the try block, so there is nothing to discard.
        if (image == null) {
            throw new IOException("Gallery did not create an image");
        }
        try {
            try (OutputStream stream = target.openStream(image)) {
                if (stream == null) {
                    throw new IOException("Gallery output unavailable");
                }
                if (!writer.write(stream)) {
                    throw new IOException("Image encoding failed");
                }
            }
            // The stream is already closed by try-with-resources here, so publish sees the fully
            // written data.
            target.publish(image);
            return image;
        } catch (IOException | RuntimeException writeFailure) {
            try {
                target.discard(image);
            } catch (IOException | RuntimeException cleanupFailure) {
                writeFailure.addSuppressed(cleanupFailure);
            }
            throw writeFailure;
        }
    }
}
