/*
 * Produces bitmaps for sharing: a QR code with a logo drawn over a white patch in its centre, and
 * a snapshot of a laid-out view. The snapshot is drawn on the UI thread and handed back to the
 * caller through a FutureTask.
 */
package com.jalrino.talk.ui.sharing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.utils.BaseUtil;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class CardBitmapUtil {
    private CardBitmapUtil() {}

    public static Bitmap createQrWithLogo(Activity activity, String content) {
        Bitmap qrBitmap = BaseUtil.createQrBitmap(content, 800, 800);
        if (qrBitmap == null) return null;
        // The drawn-on copy is ARGB_8888 and mutable; the source is recycled once drawing is done.
        Bitmap output = qrBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Width serves both axes, which assumes a square QR image. For an 800-wide image, cx is
        // 400, half is 72 and logoHalf is 56, so a 144-pixel white square spans 328 to 472 and the
        // 112-pixel logo spans 344 to 456, leaving a 16-pixel white border.
        int cx = output.getWidth() / 2;
        int half = output.getWidth() * 9 / 100;
        canvas.drawRect(cx - half, cx - half, cx + half, cx + half, paint);

        Drawable logo = activity.getResources().getDrawable(R.drawable.im_im_logo_transparent);
        int logoHalf = output.getWidth() * 7 / 100;
        logo.setBounds(new Rect(cx - logoHalf, cx - logoHalf, cx + logoHalf, cx + logoHalf));
        logo.draw(canvas);
        qrBitmap.recycle();
        return output;
    }

    public static Bitmap captureView(Activity activity, View card, View hide) {
        FutureTask<Bitmap> task = new FutureTask<>(() -> {
            // A view with zero size has not been laid out; the exception surfaces as the cause of
            // the failure thrown below.
            if (card.getWidth() <= 0 || card.getHeight() <= 0) {
                throw new IllegalStateException("Card not laid out");
            }
            int previousVisibility = hide == null ? View.GONE : hide.getVisibility();
            // INVISIBLE, not GONE, so the hidden view keeps its space and the card's layout
            // doesn't shift in the snapshot.
            if (hide != null) hide.setVisibility(View.INVISIBLE);
            try {
                Bitmap bitmap = Bitmap.createBitmap(
                        card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The white fill makes transparent parts of the card come out white.
                canvas.drawColor(Color.WHITE);
                card.draw(canvas);
                return bitmap;
            } finally {
                // The old visibility is restored even when drawing throws.
                if (hide != null) hide.setVisibility(previousVisibility);
            }
        });
        // On the main thread the task runs directly; posting it and then waiting would block the
        // very thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else activity.runOnUiThread(task);
        try {
            // A timeout, an interrupt or an exception inside the task all become the same
            // IllegalStateException.
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception error) {
            throw new IllegalStateException("Card export failed", error);
        }
    }
}
