/*
 * Sets tribe images on an ImageView in one of two ways. It shows the fixed official badge with no
 * tint, or it loads the tribe's icon through Glide and tints it by selection state. A local
 * category drawable stands in while loading, on error and when the model is null.
 */
package com.jalrino.talk.ui.tribe;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.jalrino.talk.R;
import com.netease.nim.uikit.glide.ImageLoaderUtils;

public final class TribeIconLoader {

    private TribeIconLoader() {
    }

    public static void showOfficialBadge(ImageView son) {
        if (son == null || !ImageLoaderUtils.assertValidRequest(son.getContext())) {
            return;
        }
        // Cancels any pending Glide load on this view so it cannot replace the badge later. The
        // tint is cleared so the badge keeps its own colours.
        Glide.with(son).clear(son);
        son.clearColorFilter();
        ImageViewCompat.setImageTintList(son, null);
        son.setImageResource(R.drawable.im_official_tribe_badge);
    }

    public static void loadTribeIcon(ImageView son, String typeName, String url) {
        loadTribeIconTinted(son, typeName, url, false);
    }

    public static void loadTribeIconTinted(ImageView son, String typeName, String url,
            boolean selected) {
        if (son == null || !ImageLoaderUtils.assertValidRequest(son.getContext())) {
            return;
        }
        int iconRes = TribeIcons.iconResForName(typeName);
        son.clearColorFilter();
        // The tint applies to the loaded remote image as well as the local drawable.
        ImageViewCompat.setImageTintList(son, ColorStateList.valueOf(
                ContextCompat.getColor(son.getContext(),
                        selected ? R.color.im_primary : R.color.im_icon_default)));
        Glide.with(son)
                .load(TribeIconSource.from(url, iconRes))
                .dontTransform()
                .placeholder(iconRes)
                .error(iconRes)
                .fallback(iconRes)
                .dontAnimate()
                .into(son);
    }
}
