/*
 * Carries an image to share as JPEG bytes, a file path or a URI string. The Bitmap and file-path
 * constructors re-encode the picture as JPEG into _cx_image_data through translate. The byte-array
 * constructor stores the array directly, and _cx_image_path and _cx_image_uri are set only by
 * assigning the public fields. checkArgs validates the message: it needs at least one non-empty
 * source, a tag of at most 1024 characters, at most 10 MB of data or file, and path and URI
 * strings within 10240 characters. getActionType labels the request "picture".
 */
package com.velsanor.talk.cxsdk.modelmsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.velsanor.talk.cxsdk.modelbase.BaseCXReq;

import g.e.a.a.c.StoragePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

/**
 * 图片消息
 * <p>
 * 图片分享：可传值 imageData 图像数据、imagePath 路径或 imageUri uri路径
 * <p/>
 * 大小限制：
 * imageData、imagePath  图片大小不超过10MB（10M = 10485760）
 * imagePath、imageUri   路径长度不超过10240（10k = 10240）
 * <p/>
 */
@SuppressLint("LongLogTag")
public class CXImageMessage extends BaseCXReq implements Serializable {
    private static final String TAG = "CXTALK.SDK.CXImageMessage";

    /**
     * 10 * 1024 * 1024 = 10485760 bytes, applied both to _cx_image_data and to the size of the
     * file at _cx_image_path.
     */
    private static final int CONTENT_LENGTH_LIMIT = 10 * 1024 * 1024;

    /**
     * Both limits are 10240 and are compared with String.length, so they count characters, not
     * bytes.
     */
    private static final int PATH_LENGTH_LIMIT = 10 * 1024;
    private static final int URL_LENGTH_LIMIT = 10 * 1024;

    public byte[] _cx_image_data;
    public String _cx_image_path;
    public String _cx_image_uri;

    /**
     * 构造函数
     */
    public CXImageMessage() {
    }

    /**
     * 构造函数，用于发送
     *
     * @param bitmap 所要传递的bitmap
     */
    public CXImageMessage(Bitmap bitmap) {
        translate(bitmap);
    }

    /**
     * 构造函数，用于发送
     *
     * @param data 图像数据
     */
    public CXImageMessage(byte[] data) {
        // The array is stored as given, not copied, so later changes by the caller change the
        // message.
        _cx_image_data = data;
    }

    /**
     * The file is decoded and re-encoded as JPEG into _cx_image_data, and _cx_image_path is left
     * unset. If StoragePermission.isGranted(context) is false or decoding fails, no data is stored
     * and checkArgs returns false.
     */
    public CXImageMessage(Context context, String path) {
        if (StoragePermission.isGranted(context)) {
            try (FileInputStream in = new FileInputStream(path)) {
                // decodeStream returns null for data it cannot decode; translate then fails inside
                // its own try and leaves _cx_image_data null.
                Bitmap inBitmap = BitmapFactory.decodeStream(in);
                translate(inBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "create imageMessage error,application does not have READ_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE permissions");
        }


    }

    /**
     * Returns 0 for a null or empty path or a missing file, so such paths pass the size check in
     * checkArgs.
     */
    private int getFileSize(String path) {
        int size = 0;
        if (path == null || path.length() == 0) {
            return size;
        }
        File file = new File(path);
        if (file.exists()) {
            size = (int) file.length();
        }
        return size;
    }

    private void translate(Bitmap inBitmap) {
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            // The JPEG quality is 85, and JPEG keeps no alpha channel, so transparent pixels are
            // not preserved.
            inBitmap.compress(Bitmap.CompressFormat.JPEG, 85, localByteArrayOutputStream);
            _cx_image_data = localByteArrayOutputStream.toByteArray();
            localByteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkArgs() {

        // Empty arrays and empty strings count as absent; at least one of the three sources must
        // hold something.
        if ((this._cx_image_data == null || this._cx_image_data.length == 0) && (this._cx_image_path == null || this._cx_image_path.length() == 0)
                && (this._cx_image_uri == null || this._cx_image_uri.length() == 0)) {
            Log.e(TAG, "checkArgs fail, all arguments are null");
            return false;
        }
        if (!TextUtils.isEmpty(super.tag) && super.tag.length() > 1024) {
            Log.e(TAG, "checkArgs fail, tag length greater than 1024");
            return false;
        }
        if (this._cx_image_data != null && this._cx_image_data.length > CONTENT_LENGTH_LIMIT) {
            Log.e(TAG, "checkArgs fail, image length greater than ten MB");
            return false;
        }
        if (this._cx_image_path != null && this._cx_image_path.length() > PATH_LENGTH_LIMIT) {
            Log.e(TAG, "checkArgs fail, imagePath  is invalid");
            return false;
        }
        if (this._cx_image_path != null && getFileSize(this._cx_image_path) > CONTENT_LENGTH_LIMIT) {
            Log.e(TAG, "checkArgs fail, image length greater than ten MB");
            return false;
        }
        if (this._cx_image_uri != null && this._cx_image_uri.length() > URL_LENGTH_LIMIT) {
            Log.e(TAG, "checkArgs fail, imageUri is invalid");
            return false;
        }
        return true;
    }

    @Override
    public String getActionType() {
        return "picture";
    }
}
