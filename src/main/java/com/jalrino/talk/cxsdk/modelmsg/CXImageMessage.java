/*
 * Image share request that holds its image as bytes, a file path or a URI. The Bitmap and
 * file-path constructors decode the image and pass it to translate, which stores it as JPEG bytes
 * at quality 85. Failures are only printed or logged and leave the bytes null. checkArgs then
 * requires at least one of the three sources to be non-empty and applies the size and length
 * limits.
 */
package com.jalrino.talk.cxsdk.modelmsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.jalrino.talk.cxsdk.constants.ActionTypes;
import com.jalrino.talk.cxsdk.modelbase.BaseCXReq;
import com.jalrino.talk.util.permission.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

public class CXImageMessage extends BaseCXReq implements Serializable {

    private static final String TAG = "CXTALK.SDK.CXImageMessage";

    private static final int CONTENT_LENGTH_LIMIT = 10 * 1024 * 1024;
    private static final int PATH_LENGTH_LIMIT = 10 * 1024;
    private static final int URL_LENGTH_LIMIT = 10 * 1024;

    public byte[] _cx_image_data;
    public String _cx_image_uri;
    public String _cx_image_path;


    public CXImageMessage() {
    }

    public CXImageMessage(byte[] data) {
        this._cx_image_data = data;
    }

    /**
     * Returns 0 for a null, empty or nonexistent path, so such a path passes the file-size check
     * in checkArgs.
     */
    private int getFileSize(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        } else {
            File file = new File(path);
            return file.exists() ? (int) file.length() : 0;
        }
    }

    /**
     * The path is only read through a FileInputStream and is never stored in _cx_image_path.
     * Without storage permission the constructor just logs an error, and the message stays empty,
     * so checkArgs fails unless a field is set afterwards.
     */
    public CXImageMessage(Context context, String path) {
        // 需要外部存储读写权限才能读取图片文件
        if (PermissionUtils.hasStoragePermission(context)) {
            try {
                try (FileInputStream fis = new FileInputStream(path)) {
                    // decodeStream returns null for data it cannot decode as an image; bm.compress
                    // in translate then throws, and translate's own catch prints the exception.
                    Bitmap bm = BitmapFactory.decodeStream(fis);
                    this.translate(bm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "create imageMessage error,application does not have READ_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE permissions");
        }

    }

    public CXImageMessage(Bitmap bm) {
        this.translate(bm);
    }

    /**
     * Compresses the bitmap into memory; any exception, including one from a null bitmap, is
     * printed and leaves _cx_image_data unchanged.
     */
    private void translate(Bitmap bm) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            this._cx_image_data = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getActionType() {
        return ActionTypes.SHARE_PICTURE;
    }

    @Override
    public boolean checkArgs() {
        // Fails only when all three sources are null or empty; one non-empty source is enough to
        // move on to the limit checks.
        if ((this._cx_image_data == null || this._cx_image_data.length == 0) && (this._cx_image_path == null || this._cx_image_path.length() == 0) && (this._cx_image_uri == null || this._cx_image_uri.length() == 0)) {
            Log.e(TAG, "checkArgs fail, all arguments are null");
            return false;
        } else if (!TextUtils.isEmpty(this.tag) && this.tag.length() > 1024) {
            Log.e(TAG, "checkArgs fail, tag length greater than 1024");
            return false;
        } else if (this._cx_image_data != null && this._cx_image_data.length > 10 * 1024 * 1024) {
            Log.e(TAG, "checkArgs fail, image length greater than ten MB");
            return false;
        } else if (this._cx_image_path != null && this._cx_image_path.length() > 10 * 1024) {
            Log.e(TAG, "checkArgs fail, imagePath  is invalid");
            return false;
        } else if (this._cx_image_path != null && getFileSize(this._cx_image_path) > 10 * 1024 * 1024) {
            Log.e(TAG, "checkArgs fail, image length greater than ten MB");
            return false;
        } else if (this._cx_image_uri != null && this._cx_image_uri.length() > 10 * 1024) {
            Log.e(TAG, "checkArgs fail, imageUri is invalid");
            return false;
        } else {
            return true;
        }
    }
}
