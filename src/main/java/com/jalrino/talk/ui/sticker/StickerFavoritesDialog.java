/*
 * Shows the current account's favorite stickers in a three-column grid, where a tap sends one
 * through the listener, a long press offers deletion and a button adds a new one from a picked
 * image. Every server action goes through perform, which takes a request id from the guard and
 * renders the returned array only if the dialog is still attached, the scope string still equals
 * the one captured at creation, and the guard still accepts that id. Uploads compress and send the
 * picked file on a shared background thread, then post back to the main thread and chain into a
 * server action. A busy flag and a retry runnable, both set only through state, gate taps while
 * work runs.
 */
package com.jalrino.talk.ui.sticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jalrino.talk.R;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.common.UploadConfig;
import com.netease.nim.uikit.session.emoji.IEmoticonSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StickerFavoritesDialog extends DialogFragment {
    /**
     * Static, so one thread serves every instance of this dialog and uploads from any of them run
     * one after another, never in parallel.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private final RequestTokenGuard scope = new RequestTokenGuard();
    /**
     * Holds the deduplicated rows that the adapter binds by position; render replaces its contents
     * in full.
     */
    private final List<JSONObject> items = new ArrayList<>();
    private IEmoticonSelectedListener listener;
    private StickerAdapter adapter;
    private RecyclerView content;
    private TextView status;
    private RequestManager imageRequests;
    /**
     * Captured once in onCreateDialog, and compared by active() against the live scope on every
     * callback and tap.
     */
    private String owner;
    /**
     * Kept after the upload starts so the retry runnable can send the same picked image again.
     */
    private Uri pendingUri;
    private Runnable retry;
    private boolean busy;

    /**
     * Returns false once the fragment is detached or the current scope no longer equals owner, so
     * results and taps from then on are ignored.
     */
    private boolean active() { return isAdded() && owner != null && owner.equals(StickerFavorites.buildScope()); }
    /**
     * Converts density-independent units to pixels, for example dp(16) at density 2.75 gives
     * round(44.0) = 44.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    private void load() { perform("showAll", null, null); }

    /**
     * Takes a fresh request id before fetching, so the callback can tell whether it still belongs
     * to the newest request for this scope.
     */
    private void perform(String action, String idName, String idValue) {
        if (!active()) return;
        long request = scope.beginRequest(owner);
        state("正在加载…", true, null);
        StickerFavorites.fetch(action, idName, idValue, (body, error) -> {
            // Checked again inside the callback because the fetch finishes later, possibly after
            // the dialog closed or the account changed.
            if (!active() || !scope.isCurrent(StickerFavorites.buildScope(), request)) return;
            if (error != null) {
                // The retry closes over the same action and arguments, so a tap on the status text
                // repeats exactly the failed call.
                state(error + "，点击重试", false, () -> perform(action, idName, idValue));
                return;
            }
            render(body);
        });
    }

    /**
     * Rebuilds items from the server array, skipping null entries, entries without an image URL
     * and repeated URLs; for [{imgurl:a},{imgurl:a},{imgurl:""},null] only the first entry
     * remains.
     */
    private void render(JSONArray body) {
        items.clear();
        HashSet<String> urls = new HashSet<>();
        for (int index = 0; index < body.length(); index++) {
            JSONObject item = body.optJSONObject(index);
            if (item == null) continue;
            String url = item.optString("imgurl");
            if (!url.isEmpty() && urls.add(url)) items.add(item);
        }
        adapter.notifyDataSetChanged();
        state(items.isEmpty()
                ? "暂无收藏，点击＋添加\nGIF：256×256以内 · 2MB以内 · 最多120帧"
                : "点击发送 · 长按删除", false, null);
    }

    /**
     * Walks the ContextWrapper chain down to a FragmentActivity and does nothing at all when none
     * is found.
     */
    public static void show(Context context, IEmoticonSelectedListener listener) {
        Context current = context;
        while (!(current instanceof FragmentActivity)
                && current instanceof ContextWrapper) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (!(current instanceof FragmentActivity)) return;
        StickerFavoritesDialog dialog = new StickerFavoritesDialog();
        dialog.listener = listener;
        dialog.show(((FragmentActivity) current).getSupportFragmentManager(), "my-stickers");
    }

    /**
     * Always overwrites retry, so passing null clears any earlier retry and a stale one can never
     * run; the text update is skipped once the view is gone.
     */
    private void state(String message, boolean working, Runnable action) {
        busy = working;
        retry = action;
        if (status != null) status.setText(message);
    }

    private void upload() {
        if (!active() || pendingUri == null) return;
        // Everything the background task needs is captured here on the main thread, because the
        // fragment may be detached by the time the task runs.
        long request = scope.beginRequest(owner);
        String user = owner;
        Uri selected = pendingUri;
        String secretId = UploadConfig.secretId();
        String bucket = UploadConfig.bucket();
        Context app = requireContext().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        state("正在压缩并上传…", true, null);
        IO.execute(() -> {
            File compressed = null;
            String uploaded = null;
            String error = null;
            try {
                // Stop silently whenever the signed-in user changed in the meantime.
                if (!user.equals(StickerFavorites.buildScope())) return;
                compressed = StickerImageProcessor.convertToSticker(app, selected);
                // The scope is checked again between each slow step, so a changed account stops
                // the work before the next network call.
                if (!user.equals(StickerFavorites.buildScope())) return;
                String token = UploadConfig.uploadToken();
                if (!user.equals(StickerFavorites.buildScope())) return;
                uploaded = CosUploader.upload(CosUploader.Scene.COLLECT,
                        compressed.getPath(), secretId, bucket, token);
                // A null upload result is turned into an error so it takes the same retry path as
                // a thrown exception.
                if (uploaded == null) throw new Exception("上传失败");
            } catch (Exception e) {
                error = e.getMessage() == null ? "上传失败" : e.getMessage();
            } finally {
                // Removes the compressed temporary file whether or not the upload succeeded, but
                // only when compression returned one.
                if (compressed != null) compressed.delete();
            }
            String finalUrl = uploaded;
            String finalError = error;
            main.post(() -> {
                // Back on the main thread the same attachment and request checks apply as in
                // perform, then success hands the uploaded URL to a server action whose reply
                // re-renders the list.
                if (!active() || !scope.isCurrent(StickerFavorites.buildScope(), request)) return;
                if (finalError != null) state(finalError + "，点击重试", false, this::upload);
                else perform("updateAndCollect", "imgurl", finalUrl);
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code has to match the one passed to startActivityForResult by the add
        // button, and a cancelled or empty pick is ignored.
        if (requestCode != 761 || resultCode != android.app.Activity.RESULT_OK
                || data == null || data.getData() == null) return;
        pendingUri = data.getData();
        upload();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        owner = StickerFavorites.buildScope();
        Context context = requireContext();
        // Glide requests are bound to this fragment, and the same manager is later used to clear
        // image views during teardown and recycling.
        imageRequests = Glide.with(this);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(16), dp(12), dp(16), dp(12));
        body.setBackgroundColor(ContextCompat.getColor(context, R.color.im_surface));

        Button add = new Button(context);
        add.setText("＋ 添加图片或 GIF");
        add.setContentDescription("从相册添加收藏表情");
        body.addView(add);
        add.setOnClickListener(v -> {
            // Ignoring taps while busy stops a new pick from starting while a load or upload is
            // still running.
            if (busy) return;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 761);
        });

        status = new TextView(context);
        status.setMinHeight(dp(48));
        status.setGravity(Gravity.CENTER);
        status.setTextColor(ContextCompat.getColor(context, R.color.im_text_primary));
        body.addView(status);
        // Only a state with a retry action and not busy reacts to taps, so the empty-list and hint
        // texts do nothing when clicked.
        status.setOnClickListener(v -> { if (!busy && retry != null) retry.run(); });

        content = new RecyclerView(context);
        content.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new StickerAdapter();
        content.setAdapter(adapter);
        body.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("我的收藏")
                .setView(body)
                .setNegativeButton("关闭", null)
                .create();
        // Loading starts here, after status exists, so the loading text and later results have a
        // view to show in.
        load();
        return dialog;
    }

    @Override public void onDestroyView() {
        // Resets the request guard before dropping view references, so in-flight fetches and
        // uploads are no longer treated as current.
        scope.reset();
        if (content != null) {
            for (int index = 0; index < content.getChildCount(); index++) {
                View child = content.getChildAt(index);
                if (child instanceof ImageView) imageRequests.clear((ImageView) child);
            }
            content.setAdapter(null);
        }
        items.clear();
        adapter = null;
        content = null;
        status = null;
        listener = null;
        super.onDestroyView();
    }

    @Override public void onStart() {
        super.onStart();
        // The listener is set only in show() and cleared in onDestroyView, so an instance without
        // one cannot send stickers and is dismissed.
        if (listener == null) dismissAllowingStateLoss();
    }

    private static final class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        ImageHolder(ImageView image) { super(image); this.image = image; }
    }

    private final class StickerAdapter extends RecyclerView.Adapter<ImageHolder> {
        @Override public ImageHolder onCreateViewHolder(ViewGroup parent, int type) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setPadding(dp(8), dp(8), dp(8), dp(8));
            view.setContentDescription("收藏表情，点击发送，长按删除");
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, dp(96)));
            return new ImageHolder(view);
        }

        /**
         * Each bind reads the URL and id from the row, loads the image and installs fresh click
         * handlers that capture those values.
         */
        @Override public void onBindViewHolder(ImageHolder holder, int position) {
            JSONObject item = items.get(position);
            String url = item.optString("imgurl");
            String id = item.optString("id");
            imageRequests.load(url).into(holder.image);
            holder.image.setOnClickListener(v -> {
                if (!active() || busy || listener == null) return;
                listener.onStickerSelected("我的收藏", url);
                // Dismisses right after handing the sticker to the listener, so one tap sends
                // exactly one sticker.
                dismiss();
            });
            holder.image.setOnLongClickListener(v -> {
                if (!active() || busy) return true;
                new AlertDialog.Builder(requireContext())
                        .setMessage("删除这个收藏表情？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", (dialog, which) -> perform("delete", "collection_id", id))
                        .show();
                return true;
            });
        }

        @Override public int getItemCount() { return items.size(); }

        @Override public void onViewRecycled(ImageHolder holder) {
            // Cancels the pending image load and removes the handlers, so a recycled view can't
            // show an old image or send an old URL before it is bound again.
            imageRequests.clear(holder.image);
            holder.image.setOnClickListener(null);
            holder.image.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }
    }
}
