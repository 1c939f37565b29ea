/*
 * Click handler for one article image. It holds the activity, the image's index, the flag for
 * server images and both image lists, and passes them with the tapped view to
 * HighlightArticleRenderer.onImageClick.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.view.View;

import com.jalrino.talk.ui.cxim.mm.MediaEntry;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/** Opens the tapped article image at its index among the resolved images. */
class HighlightClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int index;
    private final boolean hasServerImages;
    private final ArrayList<MediaEntry> mediaEntries;
    private final ArrayList<LocalMedia> mediaList;

    HighlightClickListener(Activity activity, int index, boolean hasServerImages,
                           ArrayList<MediaEntry> mediaEntries, ArrayList<LocalMedia> mediaList) {
        this.activity = activity;
        this.index = index;
        this.hasServerImages = hasServerImages;
        this.mediaEntries = mediaEntries;
        this.mediaList = mediaList;
    }

    @Override
    public void onClick(View v) {
        // The renderer does all the work. The listener only forwards the values it was built with,
        // so each image view needs its own instance carrying its own index.
        HighlightArticleRenderer.onImageClick(activity, index, hasServerImages, mediaEntries, mediaList, v);
    }
}
