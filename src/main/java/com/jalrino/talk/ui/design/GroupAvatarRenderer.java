/*
 * Draws up to nine group member avatars, centered row by row on a square tinted background.
 * composeGroupAvatar takes the unique entries from GroupAvatarUtils, sizes a grid, and loads each
 * cell through loadAvatarBitmap under a shared time budget. A placeholder drawable fills any cell
 * whose image does not load in time, and the complete flag in RenderResult records that.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Renders group member avatars into one square bitmap grid. */
public final class GroupAvatarRenderer {

    public static final class RenderResult {
        public final Bitmap bitmap;
        /** False means at least one remote member avatar could not be loaded. */
        public final boolean complete;

        RenderResult(Bitmap bitmap, boolean complete) {
            this.bitmap = bitmap;
            this.complete = complete;
        }
    }

    private GroupAvatarRenderer() {}

    /**
     * Blocks the calling thread for up to timeoutMs while fetching the bitmap for label, and
     * returns a separate ARGB_8888 copy that the caller recycles after drawing. On failure, a zero
     * timeout or an empty label, it draws the resource chosen from key instead.
     */
    private static android.graphics.Bitmap loadAvatarBitmap(Context context, String label, String key,
            int cell, long timeoutMs, boolean[] complete) {
        FutureTarget<Bitmap> request = null;
        if (timeoutMs > 0 && label != null && !label.isEmpty()) {
            try {
                request = Glide.with(context.getApplicationContext()).asBitmap().load(label).centerCrop()
                        .submit(cell, cell);
                return request.get(timeoutMs, TimeUnit.MILLISECONDS)
                        .copy(Bitmap.Config.ARGB_8888, false);
            } catch (Exception e) {
                // Restores the interrupt flag so callers can still see it.
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            } finally {
                // The request is handed back here whether or not loading succeeded.
                if (request != null) Glide.with(context.getApplicationContext()).clear(request);
            }
        }
        // Only a non-empty label that failed to load clears the shared flag; an entry without a
        // label counts as complete with its placeholder.
        if (label != null && !label.isEmpty()) complete[0] = false;
        Bitmap bitmap = Bitmap.createBitmap(cell, cell, Bitmap.Config.ARGB_8888);
        Drawable drawable = AppCompatResources.getDrawable(context,
                AvatarLoader.avatarResource(key, false));
        if (drawable != null) {
            drawable.setBounds(0, 0, cell, cell);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public static RenderResult composeGroupAvatar(Context context, List<GroupAvatarUtils.AvatarEntry> entries, int size) {
        boolean[] complete = new boolean[]{true};
        List<GroupAvatarUtils.AvatarEntry> selected = GroupAvatarUtils.selectUniqueAvatars(entries);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.rgb(239, 245, 244));

        // For example, size 128 with 5 entries gives 3 columns, gap 4, cell 37, 2 rows and startY
        // 25. Row 0 holds 3 cells starting at x 4, and row 1 holds 2 centered cells starting at x
        // 25.
        int columns = selected.size() <= 1 ? 1 : selected.size() <= 4 ? 2 : 3;
        int gap = Math.max(2, size / 32);
        int cell = (size - gap * (columns + 1)) / columns;
        int rows = (selected.size() + columns - 1) / columns;
        int startY = (size - rows * cell - gap * (rows - 1)) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The whole render gets 5 seconds, and each load gets at most 800 ms of what remains. Once
        // the budget is spent, later cells get placeholders without waiting.
        long budgetEnd = SystemClock.elapsedRealtime() + 5_000L;

        for (int index = 0; index < selected.size(); index++) {
            int row = index / columns;
            int rowCount = Math.min(columns, selected.size() - row * columns);
            int startX = (size - rowCount * cell - gap * (rowCount - 1)) / 2;
            int x = startX + (index % columns) * (cell + gap);
            int y = startY + row * (cell + gap);
            GroupAvatarUtils.AvatarEntry entry = selected.get(index);
            long timeoutMs = Math.max(0, Math.min(800, budgetEnd - SystemClock.elapsedRealtime()));
            Bitmap avatar = loadAvatarBitmap(context, entry.label, entry.url, cell, timeoutMs, complete);
            canvas.drawBitmap(avatar, null, new Rect(x, y, x + cell, y + cell), paint);
            avatar.recycle();
        }
        return new RenderResult(output, complete[0]);
    }

    public static Bitmap createGroupAvatar(Context context, List<GroupAvatarUtils.AvatarEntry> entries, int size) {
        return composeGroupAvatar(context, entries, size).bitmap;
    }
}
