package com.jalrino.talk.ui.cxim.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.common.util.ImageLoader;
import com.jalrino.talk.ui.cxim.adapter.ConversationMessageAdapter;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;
import com.jalrino.talk.ui.cxim.mm.MediaEntry;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the media rows (image, video, audio, file). Image and video rows load their picture
 * through loadMedia and open the conversation's image/video pager through previewMM.
 */
public abstract class MediaMessageContentViewHolder extends NormalMessageContentViewHolder {

    public MediaMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    /**
     * Media rows share no content of their own; subclasses call this before binding their views.
     */
    @Override
    protected void onBind(QueryMessageBean message) {
    }

    /**
     * Shows the local file when targetFile is one on disk; otherwise the preview (thumbnail) URL
     * when there is one, else the remote file.
     */
    protected void loadMedia(String previewUrl, String targetFile, String remotePath, ImageView imageView, boolean isSend) {
        if (imageView == null || ImageLoader.isContextInvalid(fragment.getContext())) {
            return;
        }
        String source;
        if (!TextUtils.isEmpty(targetFile) && new File(targetFile).isFile()) {
            source = targetFile;
        } else if (!TextUtils.isEmpty(previewUrl)) {
            source = previewUrl;
        } else if (!TextUtils.isEmpty(targetFile)) {
            source = targetFile;
        } else {
            source = remotePath;
        }
        imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(source)) {
            ImageLoader.load(fragment.getContext(), imageView, source);
        }
    }

    /**
     * Opens MMPreviewActivity over every image (3) and video (6) message loaded in the list, at
     * this row's message; the parallel message list enables save, forward and edit there.
     */
    protected void previewMM() {
        if (!(adapter instanceof ConversationMessageAdapter) || message == null) {
            return;
        }
        List<QueryMessageBean> loaded = getMsgAdapter().getMessages();
        List<MediaEntry> entries = new ArrayList<>();
        List<QueryMessageBean> mediaMessages = new ArrayList<>();
        int current = -1;
        for (QueryMessageBean item : loaded) {
            if (item == null || (item.getContent_type() != 3 && item.getContent_type() != 6)) {
                continue;
            }
            MediaEntry entry = toEntry(item);
            if (entry == null) {
                continue;
            }
            if (item == message || (item.getMid() == message.getMid() && item.getMsgId() == message.getMsgId())) {
                current = entries.size();
            }
            entries.add(entry);
            mediaMessages.add(item);
        }
        if (current < 0) {
            MediaEntry entry = toEntry(message);
            if (entry == null) {
                return;
            }
            entries.clear();
            mediaMessages.clear();
            entries.add(entry);
            mediaMessages.add(message);
            current = 0;
        }
        MMPreviewActivity.MypreviewMedia(fragment.getActivity(), entries, mediaMessages, current);
    }

    private static MediaEntry toEntry(QueryMessageBean item) {
        try {
            JSONObject content = new JSONObject(item.getContent());
            MediaEntry entry = new MediaEntry();
            if (item.getContent_type() == 6) {
                entry.setType(MediaEntry.TYPE_VIDEO);
                entry.setThumbnailUrl(content.optString("thumbVideoUrl"));
            } else {
                entry.setType(MediaEntry.TYPE_IMAGE);
                entry.setThumbnailUrl(content.optString("thumbUrl"));
            }
            entry.setMediaUrl(content.optString("remotePath"));
            entry.setMediaLocalPath(content.optString("localPath"));
            entry.setWidth(content.optInt("width"));
            entry.setHeight(content.optInt("height"));
            return entry;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}
