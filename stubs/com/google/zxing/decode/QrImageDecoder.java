// Stand-in for the app's zxing module class com.google.zxing.decode.QrImageDecoder (not part of
// zxing core): decodes a QR code from an image at a content:// or file:// Uri with zxing core's
// QRCodeReader. Big images are down-sampled to at most about 1600 px a side before decoding.
package com.google.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public final class QrImageDecoder {

    private static final int MAX_SIDE = 1600;

    private QrImageDecoder() {
    }

    /** Returns the decoded result, or null when the image cannot be read or holds no QR code. */
    public static Result decode(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = load(context, uri);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            try {
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (Exception first) {
                try {
                    return new QRCodeReader().decode(
                            new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                } catch (Exception second) {
                    return null;
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private static Bitmap load(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        }
    }
}
