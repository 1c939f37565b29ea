package com.jalrino.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrino.talk.R;

/**
 * Image loading into ImageViews through Glide. Loads for a context whose activity is finishing
 * or destroyed are skipped (Glide refuses them).
 */
public class ImageLoader {

    protected ImageLoader() {
    }

    /**
     * True when no load should start for context: it is null, or it belongs to an activity that
     * is finishing or destroyed.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * Loads url (a web address or a local path) into imageView.
     */
    public static void load(Context context, ImageView imageView, String url) {
        if (isContextInvalid(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        load(context, imageView, url);
    }

    /**
     * A drawable resource; see {@link #loadResource}.
     */
    public static void loadImage(Context context, ImageView imageView, int resId) {
        loadResource(context, imageView, resId);
    }

    /**
     * Shows placeholderRes while url loads and errorRes when it fails or is empty.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholderRes, int errorRes) {
        if (isContextInvalid(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(url)
                // e = placeholder, b = error (Glide's shortened names); a null or empty url
                // shows the error drawable.
                .apply(new RequestOptions().placeholder(placeholderRes).error(errorRes))
                .into(imageView);
    }

    public static void display(Context context, ImageView imageView, String url) {
        load(context, imageView, url);
    }

    public static void displayImage(Context context, ImageView imageView, String url) {
        load(context, imageView, url);
    }

    public static void displayUrl(Context context, ImageView imageView, String url) {
        load(context, imageView, url);
    }

    /**
     * Thumbnail of a file: the image itself, or a frame for a video address.
     */
    public static void loadThumbnail(Context context, ImageView imageView, String url) {
        load(context, imageView, url);
    }

    /**
     * A user's avatar; the default avatar stands in while loading and when url is empty or fails.
     */
    public static void loadAvatar(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, R.drawable.toux2, R.drawable.toux2);
    }

    /**
     * A drawable resource, loaded through Glide so it replaces any load still pending for
     * imageView.
     */
    public static void loadResource(Context context, ImageView imageView, int resId) {
        if (isContextInvalid(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(resId).into(imageView);
    }

    public static void displayResource(Context context, ImageView imageView, int resId) {
        loadResource(context, imageView, resId);
    }
}
