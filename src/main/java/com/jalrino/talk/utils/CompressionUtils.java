/*
 * Turns a string into Base64 text of its zlib-compressed bytes and back again. Both directions use
 * the platform default charset and the default zlib wrapping, so text made by compress
 * decompresses to the same string on the same device.
 */
package com.jalrino.talk.utils;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionUtils {

    @Nullable
    public static String decompress(String in) {
        byte[] input = Base64.decode(in, Base64.NO_PADDING);
        // Decompress the bytes
        Inflater decompresser = new Inflater();
        decompresser.setInput(input);
        byte[] result = new byte[256];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(256);
        try {
            // The loop inflates 256-byte chunks until the stream ends. It returns null, rather
            // than throwing, when the data is cut short, asks for a preset dictionary, or is not
            // valid zlib data.
            while (!decompresser.finished()) {
                int resultLength = decompresser.inflate(result);
                if (resultLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    return null;
                }
                outputStream.write(result, 0, resultLength);
            }
            return outputStream.toString();
        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            // Frees the inflater's native memory on every exit path, including the early null
            // return.
            decompresser.end();
        }
        return null;
    }

    public static String compress(String inputString) {
        byte[] output;
        byte[] input = inputString.getBytes();
        Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
        compressor.setInput(input);
        // finish marks the input as complete. Without it, deflate would never report finished and
        // the loop below would not end.
        compressor.finish();

        byte[] result = new byte[256];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(256);
        while (!compressor.finished()) {
            int resultLength = compressor.deflate(result);
            outputStream.write(result, 0, resultLength);
        }
        compressor.end();
        output = outputStream.toByteArray();
        return Base64.encodeToString(output, Base64.NO_PADDING);
    }
}
