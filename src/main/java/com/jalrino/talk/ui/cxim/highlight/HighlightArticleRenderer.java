/*
 * Lays out a highlight article as a vertical run of selectable emoji text and tappable images. A
 * first pass resolves each image block to a server URL or a local path and fills parallel preview
 * lists. A second pass adds the views in block order and gives each image its position in those
 * lists. onImageClick opens a preview of the resolved images, starting at the tapped one.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;
import com.jalrino.talk.ui.cxim.mm.MediaEntry;
import com.jalrino.talk.ui.media.MediaSessions;
import com.netease.nim.uikit.glide.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class HighlightArticleRenderer {
    private HighlightArticleRenderer() {}

    public static void renderArticle(Activity activity, LinearLayout frameLayout, List<HighlightArticle.Block> blocks) {
        renderArticle(activity, frameLayout, blocks, null);
    }

    /**
     * Without a sessionId, server-stored images get an empty URL and are skipped unless a usable
     * local file exists.
     */
    public static void renderArticle(Activity activity, LinearLayout frameLayout, List<HighlightArticle.Block> blocks, String sessionId) {
        ArrayList<LocalMedia> mediaList = new ArrayList<>();
        ArrayList<MediaEntry> mediaEntries = new ArrayList<>();
        // Keyed by identity, so two equal blocks still map to their own URLs.
        Map<HighlightArticle.Block, String> imageUrls = new IdentityHashMap<>();
        int imageIndex = 0;
        boolean hasServerImages = false;
        for (HighlightArticle.Block block : blocks) {
            if (!"image".equals(block.type)) continue;
            String imageUrl = block.url;
            // hasServerImages becomes true for any valid image block, even when building its URL
            // fails.
            if (block.isValidImage()) {
                try { imageUrl = sessionId == null ? "" : MediaSessions.getInstance().buildUrl(sessionId, block.assetId, block.assetRevision, block.mime); }
                catch (RuntimeException ex) { imageUrl = ""; }
                hasServerImages = true;
            }
            // A local media file that still exists is used instead of the server URL.
            if (block.isValidImage() && HighlightImageLoader.isCircleMediaFile(activity, block.localPath) && new File(block.localPath).isFile()) {
                imageUrl = block.localPath;
            }
            // Images left without a URL get no preview entry, so entry positions count only
            // resolved images.
            if (imageUrl == null || imageUrl.isEmpty()) continue;
            imageUrls.put(block, imageUrl);
            LocalMedia media = new LocalMedia();
            media.setPath(imageUrl);
            media.setMimeType(block.isValidImage() ? block.mime : "image/*");
            mediaList.add(media);
            MediaEntry item = new MediaEntry();
            item.setType(0);
            item.setMediaUrl(imageUrl);
            if (block.isValidImage() && imageUrl.equals(block.localPath)) item.setMediaLocalPath(imageUrl);
            item.setWidth(block.width);
            item.setHeight(block.height);
            mediaEntries.add(item);
        }
        for (HighlightArticle.Block block : blocks) {
            // Text blocks become title views with emoticons replaced and the text selectable;
            // blocks of any type other than text or image are ignored.
            if ("text".equals(block.type)) {
                TextView heading = HighlightViewFactory.addTitle(frameLayout, block.text);
                EmojiTextHelper.setEmojiText(heading, block.text);
                heading.setTextIsSelectable(true);
                continue;
            }
            if (!"image".equals(block.type)) continue;
            String imageUrl = imageUrls.get(block);
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setMinimumHeight(HighlightViewFactory.dp(activity, 180));
            frameLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setContentDescription("正文图片，点击查看大图");
            Glide.with(imageView).load(imageUrl)
                    .placeholder(R.drawable.image_chat_placeholder)
                    .error(R.drawable.image_chat_placeholder)
                    .into(imageView);
            // Indices follow mediaEntries. For images A, B and C where B has no URL, A gets 0, B
            // gets -1 and C gets 1.
            HighlightClickListener listener = new HighlightClickListener(activity, imageUrl == null ? -1 : imageIndex++, hasServerImages, mediaEntries, mediaList);
            imageView.setOnClickListener(listener);
        }
    }

    // Opens the tapped image; a negative index means its URL was not available.
    static void onImageClick(Activity activity, int index, boolean hasServerImages, ArrayList<MediaEntry> mediaEntries, ArrayList<LocalMedia> mediaList, View view) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (index < 0) {
                ToastUtils.show("图片正在连接，请稍后重新打开");
                return;
            }
            // When any image came from the server, the read-only media preview gets the entry
            // list; otherwise the picture selector previews the LocalMedia list. Both receive
            // copies.
            if (hasServerImages) {
                MMPreviewActivity.previewReadOnlyMedia(activity, new ArrayList<>(mediaEntries), index);
                return;
            }
            PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).isGif(true)
                    .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(index, new ArrayList<>(mediaList));
        }
    }
}
