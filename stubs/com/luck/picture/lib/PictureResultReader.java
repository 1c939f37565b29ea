// Part of the PictureSelector stand-in (no counterpart in the library): turns a system picker or
// camera result into LocalMedia items, copying content URIs into the app's cache so each item has a
// readable file path, and applies the crop options of the request that opened the picker.
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class PictureResultReader {

    static Context sAppContext;
    static PictureSelectionModel sPending;
    static String sCameraOutput;

    private PictureResultReader() {
    }

    static List<LocalMedia> read(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        Context context = sAppContext;
        PictureSelectionModel request = sPending;
        String cameraOutput = sCameraOutput;
        sPending = null;
        sCameraOutput = null;
        if (context == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty() && cameraOutput != null) {
            File file = new File(cameraOutput);
            if (file.isFile() && file.length() > 0) {
                uris.add(Uri.fromFile(file));
            }
        }
        int limit = Integer.MAX_VALUE;
        if (request != null) {
            limit = request.selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, request.maxSelectNum);
        }
        for (Uri uri : uris) {
            // Items past the limit are dropped without notice, unlike PictureSelector's own
            // gallery, which stops the user from selecting more than maxSelectNum.
            if (result.size() >= limit) {
                break;
            }
            LocalMedia media = toMedia(context, uri);
            if (media == null) {
                continue;
            }
            if (request != null && request.enableCrop && PictureMimeType.isHasImage(media.getMimeType())
                    && !PictureMimeType.isGif(media.getMimeType())) {
                // The crop runs with no screen: the centre of the image is cut to the requested
                // aspect ratio straight away, unlike PictureSelector, which opens its UCrop screen
                // so the user chooses the region.
                String cut = crop(context, media.getRealPath(), request);
                if (cut != null) {
                    media.setCutPath(cut);
                    media.setCut(true);
                }
            }
            media.setPosition(result.size());
            media.setNum(result.size() + 1);
            result.add(media);
        }
        return result;
    }

    private static LocalMedia toMedia(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String scheme = uri.getScheme();
        String mime = null;
        String name = null;
        File file;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            mime = resolver.getType(uri);
            name = displayName(resolver, uri);
            if (TextUtils.isEmpty(name)) {
                name = "media_" + System.currentTimeMillis();
            }
            if (name.indexOf('.') < 0 && mime != null) {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                if (ext != null) {
                    name = name + "." + ext;
                }
            }
            File dir = new File(context.getCacheDir(), "picture_selector");
            dir.mkdirs();
            file = new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                file.delete();
                return null;
            }
        } else {
            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            file = new File(path);
            if (!file.isFile()) {
                return null;
            }
            name = file.getName();
        }
        if (TextUtils.isEmpty(mime)) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            if (!TextUtils.isEmpty(ext)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            }
        }
        if (TextUtils.isEmpty(mime)) {
            mime = sniffImageMime(file);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(ContentResolver.SCHEME_CONTENT.equals(scheme) ? uri.toString() : file.getAbsolutePath());
        media.setRealPath(file.getAbsolutePath());
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            media.setAndroidQToPath(file.getAbsolutePath());
        }
        media.setMimeType(mime);
        media.setFileName(name);
        media.setSize(file.length());
        if (PictureMimeType.isHasVideo(mime)) {
            media.setChooseModel(PictureConfig.TYPE_VIDEO);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                media.setDuration(parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                media.setWidth((int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                media.setHeight((int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            media.setChooseModel(PictureMimeType.isHasAudio(mime) ? PictureConfig.TYPE_AUDIO : PictureConfig.TYPE_IMAGE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            media.setWidth(Math.max(0, options.outWidth));
            media.setHeight(Math.max(0, options.outHeight));
        }
        return media;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    private static String sniffImageMime(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outMimeType != null ? options.outMimeType : PictureMimeType.MIME_TYPE_IMAGE;
    }

    /**
     * Centre crop to the requested aspect ratio, scaled down to the requested size, upright per
     * EXIF, written as JPEG at the requested quality. Returns the new file's path, or null.
     */
    private static String crop(Context context, String path, PictureSelectionModel request) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int targetMax = Math.max(request.cropWidth, request.cropHeight);
        int sample = 1;
        if (targetMax > 0) {
            while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= targetMax) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int rotation = 0;
        try {
            rotation = new ExifInterface(path).getRotationDegrees();
        } catch (Exception ignored) {
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (rotated != source) {
                source.recycle();
                source = rotated;
            }
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropW = width;
        int cropH = height;
        if (request.aspectRatioX > 0 && request.aspectRatioY > 0) {
            if ((long) width * request.aspectRatioY > (long) height * request.aspectRatioX) {
                cropW = (int) ((long) height * request.aspectRatioX / request.aspectRatioY);
            } else {
                cropH = (int) ((long) width * request.aspectRatioY / request.aspectRatioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
        if (request.cropWidth > 0 && request.cropHeight > 0
                && (cropW > request.cropWidth || cropH > request.cropHeight)) {
            float scale = Math.min(request.cropWidth / (float) cropW, request.cropHeight / (float) cropH);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropW * scale)),
                    Math.max(1, Math.round(cropH * scale)), true);
            if (scaled != cropped) {
                cropped.recycle();
                cropped = scaled;
            }
        }
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File out = new File(dir, "CROP_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            int quality = request.cropQuality > 0 && request.cropQuality <= 100 ? request.cropQuality : 90;
            cropped.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (Exception e) {
            return null;
        } finally {
            if (cropped != source) {
                cropped.recycle();
            }
            source.recycle();
        }
        return out.getAbsolutePath();
    }
}
