/*
 * Displays a sticker chat message in a recycled list row. onBind parses the message's JSON content
 * and works out which image to show: a message-built URL (or a local path for some own messages),
 * a path already resolved by StickerDownloadManager, or a background lookup that tries bundled
 * assets, then downloaded files, then the remote URL. Every result passes through deliverSticker,
 * which drops it if the holder has since been rebound or recycled. loadSticker then starts the
 * Glide request and wires the preview click. Three fields carry state between binds: a per-bind
 * token, an identity snapshot and the last requested model.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.activity.CXStickerPreviewActivity;
import com.jalrino.talk.utils.StickerDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@RegisterViewHolder
public class StickerImageViewHolder extends NormalMessageContentViewHolder {
    /**
     * Bound by ButterKnife, so the constructor below can only use it after super has run.
     */
    @BindView(R.id.message_item_sticker_image)
    ImageView message_item_sticker_image;

    // Token of the current bind; async results for an older bind are dropped
    private Object stickerBindToken;
    // Snapshot of the bound message, used to detect a rebind of the same content
    private List<Object> stickerIdentity;
    // Model currently requested from Glide, to avoid reloading the same image
    private String stickerRequestModel;

    public StickerImageViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        // Caps the width once per holder at getImageMaxEdge().
        message_item_sticker_image.setMaxWidth(getImageMaxEdge());
        message_item_sticker_image.setClickable(true);
    }

    /**
     * The bind's view generation goes to fragment.runForViewGeneration, and inside it the token is
     * checked by identity. A result that arrives after a rebind or recycle finds a newer or null
     * token and is dropped. fallbackUrl only decides the disk cache strategy in loadSticker.
     */
    private void deliverSticker(Object token, int generation, String fallbackUrl, String url) {
        fragment.runForViewGeneration(generation, () -> {
            if (stickerBindToken != token) {
                return;
            }
            loadSticker(fallbackUrl, url);
        });
    }

    /**
     * Returns the last "/" segment, for example "pack/cat_3.png" gives "cat_3.png". Empty input,
     * or a string such as "/" that splits to an empty array, gives "".
     */
    private String getFileName(String sourceText) {
        String fileName = "";
        if (!TextUtils.isEmpty(sourceText)) {
            String[] split = sourceText.split("\\/");
            if (split.length > 0) {
                fileName = split[split.length - 1];
            } else {
                fileName = "";
            }
        }
        return fileName;
    }

    /**
     * "pack/cat_3.png" gives "pack". For "cat_3.png", the part before the first dot is "cat_3" and
     * its last "_" segment is "3", so removing "_3" leaves "cat". With no underscore, "cat.png"
     * removes "_cat", which is absent, and returns "cat".
     */
    private String getFolderName(String sourceText) {
        String folderName = "";
        if (!TextUtils.isEmpty(sourceText)) {
            String[] split = sourceText.split("\\/");
            if (split.length > 1) {
                folderName = split[split.length - 2];
            } else if (split.length > 0) {
                // No folder in the path: derive it from a "folder_order.ext" file name
                String[] split3 = split[split.length - 1].split("\\.");
                if (split3.length > 0) {
                    String[] split2 = split3[0].split("_");
                    String order = "";
                    if (split2.length > 0) {
                        order = split2[split2.length - 1];
                    }
                    folderName = split3[0].replace("_" + order, "");
                }
            }
        }
        return folderName;
    }

    /**
     * For example, a screen width of 1080 gives 556.875, which is truncated to 556.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    /**
     * Skips the Glide request when this url is already the requested model. That happens on a
     * rebind with unchanged identity, so the shown image is not reloaded. The click listener is
     * still replaced so it carries the newest token.
     */
    private void loadSticker(String fallbackUrl, String url) {
        String currentModel = stickerRequestModel;
        boolean sameModel = currentModel != null && TextUtils.equals(currentModel, url);
        if (!sameModel) {
            stickerRequestModel = url;
            List<Object> identitySnapshot = stickerIdentity;
            Glide.with(fragment).load(url)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Identity is compared by reference. A rebind with equal content keeps
                            // the same list, so the model is still cleared and the next bind
                            // retries. After a real identity change, the newer bind's state is
                            // left alone.
                            if (identitySnapshot == stickerIdentity) {
                                stickerRequestModel = null;
                            }
                            // Returning false leaves failure handling to Glide.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new RequestOptions()
                            .error(R.drawable.nim_default_img_failed)
                            .diskCacheStrategy(TextUtils.equals(fallbackUrl, url) ? DiskCacheStrategy.DATA : DiskCacheStrategy.NONE))
                    .into(message_item_sticker_image);
        }

        // Captured now so a click made after a rebind or recycle does nothing.
        Object token = stickerBindToken;
        int generation = fragment.getConversationViewGeneration();
        message_item_sticker_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.runForViewGeneration(generation, () -> {
                    if (stickerBindToken != token) {
                        return;
                    }
                    fragment.getActivity().startActivity(
                            new Intent(fragment.getActivity(), CXStickerPreviewActivity.class)
                                    .putExtra("mImgUrl", url)
                    );
                });
            }
        });
    }

    private String queryStickerFromAssets(String key) {
        String folderName = getFolderName(key);
        String fileName = getFileName(key);
        StringBuilder mFilePath = new StringBuilder();
        try {
            AssetManager am = NimUIKit.getContext().getResources().getAssets();
            String sourceSubFolder = "sticker/" + folderName;
            for (String filePath : am.list(sourceSubFolder)) {
                if (TextUtils.equals(fileName, filePath)) {
                    String targetAssetPath = sourceSubFolder + "/" + filePath;
                    mFilePath.append("file:///android_asset/").append(targetAssetPath);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFilePath.toString();
    }

    private String queryStickerFromLocal(String key) {
        String folderName = getFolderName(key);
        String fileName = getFileName(key);
        StringBuilder mFilePath = new StringBuilder();
        String baseFolder = StickerDownloadManager.getInstance().getRootDir() + File.separator + folderName;
        File folder = new File(baseFolder);
        if (folder.exists()) {
            File file = new File(baseFolder + File.separator + fileName);
            if (file.exists()) {
                mFilePath.append(file.getAbsolutePath());
            }
        }
        return mFilePath.toString();
    }

    @Override
    protected void onBind(QueryMessageBean message) {
        // A fresh token per bind invalidates every delivery and click listener created by earlier
        // binds of this holder.
        Object token = new Object();
        stickerBindToken = token;
        int generation = fragment.getConversationViewGeneration();
        // The snapshot also holds the account, the user token generation and the view generation.
        // A change of session or conversation view therefore counts as new content, even when the
        // message fields match.
        List<Object> identity = Arrays.asList(
                AppPrefs.getAccount(), AppPrefs.getUserTokenGeneration(), generation,
                message.getSeq(), message.getFrom(), message.getConvId(),
                message.getType(), message.getDirection(), message.getContent()
        );
        // List equality is element-wise. Only a real change clears the old image, listener and
        // requested model, so a repeated bind of the same message keeps its picture.
        if (!identity.equals(stickerIdentity)) {
            Glide.with(fragment).clear(message_item_sticker_image);
            message_item_sticker_image.setImageDrawable(null);
            message_item_sticker_image.setOnClickListener(null);
            stickerIdentity = identity;
            stickerRequestModel = null;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            if (jsonObject.has("assetId")) {
                String assetUrl = MediaSessions.getInstance().buildMessageUrl(message);
                String fallbackUrl = "";
                // Own outgoing stickers may still be available at their local path
                if (message.getDirection() == 1 && Objects.equals(message.getFrom(), ChatManager.Instance().getUserId())) {
                    fallbackUrl = jsonObject.optString("localPath");
                }
                // When there is no localPath, the same URL is passed twice, and loadSticker then
                // picks the DiskCacheStrategy.DATA branch.
                deliverSticker(token, generation, assetUrl, fallbackUrl.isEmpty() ? assetUrl : fallbackUrl);
                return;
            }

            String stickUrl = jsonObject.optString("stickUrl");
            StickerDownloadManager.Resolved resolved = StickerDownloadManager.resolveSticker("https://api.chatapp.example/app/apis/", stickUrl);
            // A resolved local path is delivered at once, with no background work.
            if (resolved != null && resolved.localPath != null) {
                deliverSticker(token, generation, resolved.remoteUrl, resolved.localPath);
                return;
            }

            // Without a resolution, the raw stickUrl serves both as the lookup key and as the
            // final remote URL.
            String key = resolved == null ? stickUrl : resolved.key;
            String remoteUrl = resolved == null ? stickUrl : resolved.remoteUrl;

            // Look up bundled assets, then downloaded files, off the main thread; fall back to the remote URL
            ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<String>() {
                @Nullable
                @Override
                public String doInBackground() throws Throwable {
                    String url = "";
                    if (resolved == null) {
                        url = queryStickerFromAssets(key);
                        if (!TextUtils.isEmpty(url)) {
                            return url;
                        }
                    }
                    String localPath = queryStickerFromLocal(key);
                    if (!TextUtils.isEmpty(localPath)) {
                        return localPath;
                    }
                    return remoteUrl;
                }

                @Override
                public void onCancel() {
                    // This callback and the Throwable one both fall back to the remote URL. Each
                    // goes through deliverSticker, so stale results are still dropped.
                    deliverSticker(token, generation, remoteUrl, remoteUrl);
                }

                @Override
                public void onSuccess(@Nullable String result) {
                    deliverSticker(token, generation, remoteUrl, result);
                }

                @Override
                public void onFail(Throwable t) {
                    deliverSticker(token, generation, remoteUrl, remoteUrl);
                }
            });

        } catch (JSONException e) {
            // Malformed content shows the failure drawable directly, without going through Glide
            // or the token check.
            message_item_sticker_image.setImageResource(R.drawable.nim_default_img_failed);
        }
    }

    @Override
    public void onViewRecycled() {
        // A null token makes pending deliveries and captured click listeners no-ops. A null
        // identity forces a full reset on the next bind.
        stickerBindToken = null;
        stickerIdentity = null;
        stickerRequestModel = null;
        Glide.with(fragment).clear(message_item_sticker_image);
        message_item_sticker_image.setImageDrawable(null);
        message_item_sticker_image.setOnClickListener(null);
        super.onViewRecycled();
    }
}
