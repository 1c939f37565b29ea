/*
 * Binds an image chat message. It reads the JSON content for paths, dimensions and an optional
 * agent prompt, sizes the bubble to a scaled thumbnail and hands preview and full paths to the
 * inherited loadMedia. Send progress and shadow are set once on bind from the message's direction
 * and status. setSendStatus updates them later as status changes, and only for content type 3. A
 * click opens the preview through previewMM, throttled by BaseUtil.isFastClick.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.FileUtils;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ChatAttachmentInfo;
import com.jalrino.talk.utils.ThumbnailSizer;
import com.jalrino.talk.widget.BubbleImageView;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

@RegisterViewHolder
public class ImageMessageContentViewHolder extends MediaMessageContentViewHolder {
    private static final String TAG = "ImageMessageContentView";
    @BindView(R.id.imageView)
    BubbleImageView imageView;
    /**
     * Set on each bind to localPath when FileUtils.isFileExists(localPath) is true, otherwise to
     * the remote path chosen below.
     */
    private String imagePath;

    public ImageMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(QueryMessageBean message) {
        // The parent bind runs first, so everything below overrides its state for the same views.
        super.onBind(message);
        // Clears the prompt before parsing, so a recycled row never keeps the previous message's
        // prompt, even when parsing fails.
        TextView agentPromptView = itemView.findViewById(R.id.agent_attachment_prompt);
        if (agentPromptView != null) {
            agentPromptView.setText("");
            agentPromptView.setVisibility(View.GONE);
        }
        boolean isSend = message.getDirection() == 1;
        // Progress and shadow show only for an outgoing message (direction 1) whose status is 2.
        boolean show = isSend && message.getStatus() == 2;
        imageView.setPercent(-1);
        imageView.setProgressVisible(show);
        imageView.showShadow(show);
        try {
            JSONObject payload = new JSONObject(message.getContent());
            // Fetched again so the prompt can be filled from the parsed payload; it stays hidden
            // when "agentPrompt" is absent or empty.
            agentPromptView = itemView.findViewById(R.id.agent_attachment_prompt);
            if (agentPromptView != null) {
                String prompt = payload.optString("agentPrompt", "");
                agentPromptView.setText(prompt);
                agentPromptView.setVisibility(prompt.isEmpty() ? View.GONE : View.VISIBLE);
            }
            String remotePath = payload.optString("remotePath");
            String localPath = payload.optString("localPath");
            // Missing width or height reach computeScaledSize as 0. The result is read as {width,
            // height} and written straight into the bubble's layout params.
            int[] size = ThumbnailSizer.computeScaledSize(payload.optInt("width"), payload.optInt("height"),
                    itemView.getResources().getConfiguration().screenWidthDp,
                    itemView.getResources().getDisplayMetrics().density);
            int width = size[0];
            int height = size[1];
            String thumbUrl = payload.optString("thumbUrl");
            String previewUrl = "";
            // With an "assetId", the remote path is replaced by a URL built from the message. The
            // preview uses that URL only when FileUtils.isFileExists(localPath) is false, and stays
            // empty otherwise. Without an assetId, the payload's thumbUrl is the preview.
            if (payload.has("assetId")) {
                remotePath = MediaSessions.getInstance().buildMessageUrl(message);
                if (!FileUtils.isFileExists(localPath)) {
                    previewUrl = remotePath;
                }
            } else {
                previewUrl = thumbUrl;
            }

            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;

            imagePath = FileUtils.isFileExists(localPath) ? localPath : remotePath;
            loadMedia(previewUrl, ChatAttachmentInfo.existingFileOr(localPath, remotePath)
                    , remotePath, imageView, isSend);
            // Status 0 hides the progress bar set at the top, even for an outgoing message.
            if (message.getStatus() == 0) {
                imageView.setProgressVisible(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        if (!BaseUtil.isFastClick()) {
            previewMM();
        }
    }

    @Override
    protected void setSendStatus(QueryMessageBean message) {
        super.setSendStatus(message);
        // Other content types keep the parent's status handling only.
        if (message.getContent_type() == 3) {
            boolean isSend = message.getDirection() == 1;
            if (isSend) {
                // Outgoing statuses other than 1 and 2 leave progress and shadow as they were.
                switch (message.getStatus()) {
                    case 1:
                        imageView.setProgressVisible(false);
                        imageView.showShadow(false);
                        break;
                    case 2:
                        imageView.setProgressVisible(true);
                        imageView.showShadow(true);
                        break;
                }
            } else {
                imageView.setProgressVisible(false);
                imageView.showShadow(false);
            }
        }
    }

}
