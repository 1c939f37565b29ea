/*
 * Loads avatar images into ImageViews through Glide, with local drawables as fallbacks.
 * avatarResource picks a drawable from the group flag, then helper accounts, then the resolved
 * color. Each loader first clears the group avatar tag and undoes the rounded outline and
 * description that loadRoundedAvatar leaves on a reused view. Requests are sized by avatarSize and
 * carry a listener that records one performance trace per request. Group avatars with no URL or a
 * group-style URL are handed to GroupAvatarLoader.
 */
package com.jalrino.talk.ui.design;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.widget.RoundedSquareImageView;
import com.netease.nim.uikit.glide.ImageLoaderUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AvatarLoader {
    private AvatarLoader() {
    }

    /**
     * The group flag wins over everything; unknown or unmatched color names fall back to cyan.
     */
    public static int avatarResource(String userId, boolean group) {
        if (group) return R.drawable.im_avatar_v4_tribe;
        if (TextHelper.isHelperAccount(userId)) return R.drawable.im_avatar_assistant;
        return switch (TribeColorPicker.pickColor(userId)) {
            case "blue" -> R.drawable.im_avatar_v4_blue;
            case "coral" -> R.drawable.im_avatar_v4_coral;
            case "purple" -> R.drawable.im_avatar_v4_purple;
            case "gold" -> R.drawable.im_avatar_v4_gold;
            case "green" -> R.drawable.im_avatar_v4_green;
            case "pink" -> R.drawable.im_avatar_v4_pink;
            case "orange" -> R.drawable.im_avatar_v4_orange;
            default -> R.drawable.im_avatar_v4_cyan;
        };
    }

    /**
     * The avatar of a user (group false) or a group or tribe (group true): the same as
     * loadAvatarWithFallback, with the id choosing the fallback drawable.
     */
    public static void loadAvatar(ImageView view, String avatarUrl, String id, boolean group) {
        loadAvatarWithFallback(view, avatarUrl, id, group);
    }

    public static void loadAvatarWithFallback(ImageView view, String avatarUrl, String themeKey, boolean group) {
        if (view == null || !ImageLoaderUtils.assertValidRequest(view.getContext())) return;
        GroupAvatarLoader.clearAvatarTag(view);
        // Restores the plain description if the view last showed an assistant avatar.
        if ("助理头像".equals(view.getContentDescription())) view.setContentDescription("头像");
        // Turns off the clipping and rounded outline that loadRoundedAvatar installs.
        view.setClipToOutline(false);
        view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        int fallback = avatarResource(themeKey, group);
        // Assistant accounts use the rounded assistant avatar.
        if (!group && TextHelper.isHelperAccount(themeKey)) {
            loadRoundedAvatar(view, avatarUrl, themeKey);
            return;
        }
        // With no URL or a group-style URL, the tribe drawable is shown at once and
        // GroupAvatarLoader fills in the image.
        if (group && (avatarUrl == null || avatarUrl.isEmpty() || GroupAvatarUtils.isGroupAvatarUrl(avatarUrl))) {
            Glide.with(view).clear(view);
            view.setImageResource(fallback);
            GroupAvatarLoader.loadGroupAvatar(view, avatarUrl, themeKey);
            return;
        }
        // 14dp corners at least 1px; at density 3 the radius is 42px.
        int radius = Math.max(1, Math.round(14 * view.getResources().getDisplayMetrics().density));
        int size = avatarSize(view);
        long started = PerformanceLog.now();
        Glide.with(view).load(avatarUrl).override(size, size)
                .addListener(avatarListener(started, avatarUrl == null || avatarUrl.isEmpty()))
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .placeholder(fallback).error(fallback).fallback(fallback).into(view);
    }

    /**
     * A recognized theme loads the matching local drawable; when normalizeTheme returns null,
     * colorPreference itself becomes the load source.
     */
    public static void loadRoundedAvatar(ImageView view, String colorPreference, String userId) {
        if (view == null || !ImageLoaderUtils.assertValidRequest(view.getContext())) return;
        GroupAvatarLoader.clearAvatarTag(view);
        String theme = TextHelper.normalizeTheme(colorPreference);
        int fallback = assistantAvatarResource(theme);
        int size = avatarSize(view);
        // Radius is the smaller of 14dp and a quarter of the size; at density 3 with size 120 it
        // is min(42, 30), which is 30.
        int radius = Math.max(1, Math.round(Math.min(14 * view.getResources().getDisplayMetrics().density, size * 0.25f)));
        Object source = theme != null ? fallback : colorPreference;
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both rounded view types get the same radius, so their own rounding matches the outline.
        if (view instanceof RoundedImageView roundedImageView) {
            roundedImageView.setOval(false);
            roundedImageView.setCornerRadius(radius);
        }
        if (view instanceof RoundedSquareImageView) ((RoundedSquareImageView) view).setCornerRadius(radius);
        // The outline reads the view's size each time it is asked for, so it follows resizes.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
        // Marks the view so the other loaders know to reset its description and outline.
        view.setContentDescription("助理头像");
        long started = PerformanceLog.now();
        Glide.with(view).load(source).override(size, size)
                .addListener(avatarListener(started, theme != null))
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .placeholder(fallback).error(fallback).fallback(fallback).into(view);
    }

    /**
     * placeholder selects the failure label: it is set when there was no real URL to load.
     */
    private static RequestListener<Drawable> avatarListener(
            final long started, final boolean placeholder
    ) {
        return new RequestListener<Drawable>() {
            // Only the first callback of a request records a trace, even if Glide reports more
            // than one result.
            private final AtomicBoolean reported = new AtomicBoolean();

            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean first) {
                if (reported.compareAndSet(false, true)) {
                    PerformanceLog.recordTrace(placeholder ? "avatar.placeholder" : "avatar.failure", started, 0);
                }
                // Returning false lets Glide go on to show the error drawable as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource source, boolean first) {
                if (reported.compareAndSet(false, true)) {
                    // Each success records "remote" or "cached", and cached results also record a
                    // finer trace for their source; remote results fall to the default case and
                    // record nothing more.
                    PerformanceLog.recordTrace(source == DataSource.REMOTE ? "avatar.remote" : "avatar.cached", started, 1);
                    switch (source) {
                        case MEMORY_CACHE:
                            PerformanceLog.recordTrace("avatar.memory", started, 1);
                            break;
                        case DATA_DISK_CACHE:
                            PerformanceLog.recordTrace("avatar.data.disk", started, 1);
                            break;
                        case RESOURCE_DISK_CACHE:
                            PerformanceLog.recordTrace("avatar.resource.disk", started, 1);
                            break;
                        case LOCAL:
                            PerformanceLog.recordTrace("avatar.local", started, 1);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Uses the measured width, else the declared layout width, else 80dp, kept from 1 to 512px;
     * e.g. width 0 with WRAP_CONTENT (-2) at density 2 gives 160.
     */
    private static int avatarSize(ImageView view) {
        final int width = view.getWidth();
        final int declared = width > 0 || view.getLayoutParams() == null
                ? width
                : view.getLayoutParams().width;
        final int fallback = Math.round(80 * view.getResources().getDisplayMetrics().density);
        return Math.max(1, Math.min(512, declared > 0 ? declared : fallback));
    }

    public static void loadTribeAvatar(ImageView view, String tribeId, String avatarUrl) {
        if (view == null || !ImageLoaderUtils.assertValidRequest(view.getContext())) return;
        GroupAvatarLoader.clearAvatarTag(view);
        if ("助理头像".equals(view.getContentDescription())) view.setContentDescription("头像");
        view.setClipToOutline(false);
        view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        final String cached = TribePortraitCache.getPortrait(tribeId);
        // The PortraitNotifier URL wins; otherwise group-style URLs become null, so the tribe
        // drawable is shown.
        String source = cached != null ? cached : GroupAvatarUtils.isGroupAvatarUrl(avatarUrl) ? null : avatarUrl;
        int radius = Math.max(1, Math.round(14 * view.getResources().getDisplayMetrics().density));
        int size = avatarSize(view);
        long started = PerformanceLog.now();
        Glide.with(view).load(source).override(size, size)
                .addListener(avatarListener(started, source == null || source.isEmpty()))
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .placeholder(R.drawable.im_avatar_v4_tribe).error(R.drawable.im_avatar_v4_tribe).fallback(R.drawable.im_avatar_v4_tribe).into(view);
    }

    /**
     * Null or unknown themes get the default assistant drawable.
     */
    private static int assistantAvatarResource(String theme) {
        if ("teal".equals(theme)) {
            return R.drawable.im_avatar_ai_teal;
        }
        if ("violet".equals(theme)) {
            return R.drawable.im_avatar_ai_violet;
        }
        if ("rose".equals(theme)) {
            return R.drawable.im_avatar_ai_rose;
        }
        if ("amber".equals(theme)) {
            return R.drawable.im_avatar_ai_amber;
        }
        if ("slate".equals(theme)) {
            return R.drawable.im_avatar_ai_slate;
        }
        return R.drawable.im_avatar_assistant;
    }
}
