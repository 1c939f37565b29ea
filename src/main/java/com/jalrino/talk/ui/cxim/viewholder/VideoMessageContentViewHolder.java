/*
 * Binds a video message as a sized thumbnail bubble with a play overlay, and opens a preview on
 * tap. onBind first runs the media parent's binding, then sets progress and shadow state. It then
 * parses the content JSON for paths, thumbnail URL and dimensions, scales the bubble and hands
 * everything to loadMedia. Taps go to previewMM unless BaseUtil.isFastClick reports a rapid
 * repeat.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.FileUtils;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ChatAttachmentInfo;
import com.jalrino.talk.utils.ImageScaleUtils;
import com.jalrino.talk.widget.BubbleImageView;
import com.jalrino.talk.widget.chat.annotation.ChatItemRegister;

import org.json.JSONException;
import org.json.JSONObject;

@ChatItemRegister
public class VideoMessageContentViewHolder extends MediaMessageContentViewHolder {
    private static final String TAG = "VideoMessageContentView";
    @BindView(R.id.imageView)
    BubbleImageView imageView;

    @BindView(R.id.playImageView)
    ImageView playImageView;

    private boolean  isSendMessage = false;
    private String imagePath;

    public VideoMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(QueryMessageBean message) {
        super.onBind(message);
        // send is true only for direction 1 together with status 2. The percent, progress and
        // shadow are set on every bind so a recycled bubble gets fresh values.
        boolean send = message.getDirection() == 1 && message.getStatus() == 2;
        imageView.setPercent(-1);
        imageView.setProgressVisible(send);
        imageView.showShadow(send);


        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            String remotePath = jsonObject.optString("remotePath");
            String localPath = jsonObject.optString("localPath");
            String thumbVideoUrl = jsonObject.optString("thumbVideoUrl");
            // "width" and "height" go in as the long and short edge, and absent keys give 0.
            int longEdge = jsonObject.optInt("width");
            int shortEdge = jsonObject.optInt("height");
            // The result is read as {width, height} and written straight into the layout params,
            // which are in pixels.
            int[] scaledSize = ImageScaleUtils.calculateScaledSize(longEdge, shortEdge,
                    itemView.getResources().getConfiguration().screenWidthDp,
                    itemView.getResources().getDisplayMetrics().density);
            int width = scaledSize[0];
            int height = scaledSize[1];
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
            playImageView.setVisibility(View.VISIBLE);

            // imagePath prefers the local file when it exists on disk and otherwise keeps the
            // remote path.
            if (FileUtils.isFileExists(localPath)) {
                imagePath = localPath;
            } else {
                imagePath = remotePath;
            }

            String targetFile = ChatAttachmentInfo.existingFileOr(localPath, remotePath);
            // Recomputed on every bind so a recycled holder does not keep the previous item's
            // direction.
            isSendMessage = message.getDirection() == 1;
            loadMedia(thumbVideoUrl, targetFile, remotePath, imageView, message.getDirection() == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        // The parent's click handling always runs, but the preview opens only when the tap is not
        // a fast repeat.
        if (!BaseUtil.isFastClick()) {
            previewMM();
        }
    }

}
