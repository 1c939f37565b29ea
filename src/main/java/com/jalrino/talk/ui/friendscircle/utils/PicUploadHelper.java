/*
 * Compresses local images with the Tiny library and uploads each one synchronously through
 * CosUploader on an IO thread, writing the measured size and the returned URL back into the same
 * objects. Three list variants differ only in bean type, upload scene and which field holds the
 * local path. An item whose upload returns null is logged and skipped, keeping its local path, and
 * the whole list is still passed to onSuccess. uploadToCos instead adapts CosUploader's
 * asynchronous single-file upload to a ServerApi.ResultCallback.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;
import com.jalrino.talk.ui.friendscircle.entity.PhotoEntity;
import com.jalrino.talk.ui.square.bean.PicDataBean;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.FileWithBitmapResult;

import java.util.List;

public class PicUploadHelper {
    private static final String logTag = "AliCloudOssManager";

    /**
     * outSize is filled only when compression returns a bitmap, so callers check outSize[0] > 0
     * before trusting it. When there is no result or no output file, the original path is returned
     * and uploaded as it is.
     */
    private static String compressImage(String localPath, int[] outSize) {
        FileWithBitmapResult result = Tiny.getInstance().source(localPath).asFile().compressWithReturnBitmapSync();
        if (result != null && result.bitmap != null) {
            outSize[0] = result.bitmap.getWidth();
            outSize[1] = result.bitmap.getHeight();
        }
        return result == null || TextUtils.isEmpty(result.outfile) ? localPath : result.outfile;
    }

    /**
     * Reads the local path from thumbnail and writes the remote URL to url, leaving thumbnail
     * local. The beans are changed in place, and the callback receives the same list.
     */
    public static void uploadSquarePics(List<PicDataBean> beans, ThreadUtils.Task<List<PicDataBean>> callback) {
        ThreadUtils.executeByIo(new ThreadUtils.Task<List<PicDataBean>>() {
            @Override
            public List<PicDataBean> doInBackground() {
                for (PicDataBean bean : beans) {
                    if (bean == null || TextUtils.isEmpty(bean.getThumbnail())) continue;

                    int[] outSize = new int[2];
                    String compressFile = compressImage(bean.getThumbnail(), outSize);

                    // Without a compressed bitmap the bean keeps its earlier width and height.
                    if (outSize[0] > 0) {
                        bean.setWidth(outSize[0]);
                        bean.setHeight(outSize[1]);
                    }

                    String cosUrl = CosUploader.uploadFile(CosUploader.Scene.SQUARE, compressFile);
                    // A null return is treated as a failed upload. The item's url stays unchanged
                    // and the loop moves on to the next item.
                    if (cosUrl == null) {
                        Log.e(logTag, "广场图片上传失败：" + compressFile);
                        continue;
                    }

                    bean.setUrl(cosUrl);
                }
                return beans;
            }

            // Cancel, success and failure are forwarded unchanged to the caller's task.
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSuccess(List<PicDataBean> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(Throwable t) {
                callback.onFail(t);
            }
        });
    }

    /**
     * Failures are reported with code "-1" and the uploader's reason. No thread switch is done
     * here.
     */
    public static void uploadToCos(CosUploader.Scene scene, String localPath,
            ServerApi.ResultCallback<String> callback) {
        CosUploader.uploadAsync(scene, localPath, new CosUploader.UploadCallback() {
            @Override
            public void onSuccess(String cdnUrl) {
                callback.onSuccess(cdnUrl);
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailed("-1", reason);
            }
        });
    }

    /**
     * Unlike the other list variants, path is both the input and the output: after a successful
     * upload it holds the remote URL instead of the local file.
     */
    public static void uploadMomentPhotos(List<PhotoEntity> photos,
            ThreadUtils.Task<List<PhotoEntity>> callback) {
        ThreadUtils.executeByIo(new ThreadUtils.Task<List<PhotoEntity>>() {
            @Override
            public List<PhotoEntity> doInBackground() {
                for (PhotoEntity photo : photos) {
                    if (photo == null || TextUtils.isEmpty(photo.getPath())) continue;

                    int[] outSize = new int[2];
                    String compressFile = compressImage(photo.getPath(), outSize);
                    if (outSize[0] > 0) {
                        photo.setWidth(outSize[0]);
                        photo.setHeight(outSize[1]);
                    }

                    String cosUrl = CosUploader.uploadFile(CosUploader.Scene.MOMENTS, compressFile);
                    if (cosUrl == null) {
                        Log.e(logTag, "朋友圈图片上传失败：" + compressFile);
                        continue;
                    }
                    photo.setPath(cosUrl);
                }
                return photos;
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSuccess(List<PhotoEntity> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(Throwable t) {
                callback.onFail(t);
            }
        });
    }

    /**
     * Same flow as uploadSquarePics, but for moment images in the MOMENTS scene: thumbnail
     * supplies the local file and url receives the remote address.
     */
    public static void uploadMomentImages(List<MomentsBean.ImagesBean> images,
            ThreadUtils.Task<List<MomentsBean.ImagesBean>> callback) {
        ThreadUtils.executeByIo( new ThreadUtils.Task<List<MomentsBean.ImagesBean>>() {
            @Override
            public List<MomentsBean.ImagesBean> doInBackground() {
                for (MomentsBean.ImagesBean bean : images) {
                    if (bean == null || TextUtils.isEmpty(bean.getThumbnail())) continue;

                    int[] outSize = new int[2];
                    String compressFile = compressImage(bean.getThumbnail(), outSize);

                    if (outSize[0] > 0) {
                        bean.setWidth(outSize[0]);
                        bean.setHeight(outSize[1]);
                    }

                    String cosUrl = CosUploader.uploadFile(CosUploader.Scene.MOMENTS, compressFile);
                    if (cosUrl == null) {
                        Log.e(logTag, "朋友圈图片上传失败：" + compressFile);
                        continue;
                    }
                    bean.setUrl(cosUrl);
                }
                // Returns the same list it was given, including items that were skipped or failed.
                return images;
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSuccess(List<MomentsBean.ImagesBean> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(Throwable t) {
                callback.onFail(t);
            }
        });
    }
}
