package com.netease.nim.uikit.glide;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture selector's image loader (the ImageEngine handed to PictureSelectionModel): every
 * thumbnail, folder cover, GIF and preview is loaded with Glide into the given ImageView.
 * Requests for a finished activity are skipped.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    private static void load(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        load(context, url, imageView);
    }

    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        load(context, url, imageView);
    }

    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        load(context, url, imageView);
    }

    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        load(context, url, imageView);
    }
}
