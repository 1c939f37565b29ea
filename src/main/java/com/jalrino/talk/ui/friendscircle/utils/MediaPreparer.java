package com.jalrino.talk.ui.friendscircle.utils;

import android.content.Context;

import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean.ImagesBean;

/**
 * Prepares one picked media item for upload through MediaProcessor (decoding and re-encoding off
 * the main thread) and hands the local result back on the main thread; its url is the prepared
 * local file.
 */
public final class MediaPreparer {
    private MediaPreparer() {
    }

    /** Prepared media for a cover or moment upload. */
    public static final class PreparedMedia {
        public final ImagesBean uploadResult;

        PreparedMedia(ImagesBean uploadResult) {
            this.uploadResult = uploadResult;
        }
    }

    /** Prepared media for an article image. */
    public static final class Result {
        public final ImagesBean media;

        Result(ImagesBean media) {
            this.media = media;
        }
    }

    public static void prepare(Context context, LocalMedia media,
                               final ApiUtils.ResultCallback<PreparedMedia> callback) {
        MediaProcessor.prepareMediaReencoded(context, media,
                new ServerApi.ResultCallback<MediaProcessor.ProcessedMedia>() {
            @Override
            public void onSuccess(MediaProcessor.ProcessedMedia result) {
                callback.onSuccess(new PreparedMedia(result.imagesBean));
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                callback.onFailed(code, errorMessage);
            }
        });
    }

    public static void prepare(Context context, LocalMedia media, boolean composerMode,
                               final ApiUtils.ResultCallback<Result> callback) {
        MediaProcessor.prepareMedia(context, media, composerMode,
                new ServerApi.ResultCallback<MediaProcessor.ProcessedMedia>() {
            @Override
            public void onSuccess(MediaProcessor.ProcessedMedia result) {
                callback.onSuccess(new Result(result.imagesBean));
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                callback.onFailed(code, errorMessage);
            }
        });
    }
}
