/*
 * Renders bitmaps for share cards. decorateWithLogo draws a QR code with a logo patch in its
 * center, and captureView snapshots a laid-out view on the UI thread.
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

public final class ShareCardBitmaps {
    private ShareCardBitmaps() {
    }

    /**
     * Returns null when QR generation fails. For an 800-wide code, center is 400, the white square
     * spans 328 to 472 (half 72), and the logo spans 344 to 456 (half 56).
     */
    public static Bitmap decorateWithLogo(Activity activity, String path) {
        Bitmap qrCode = BaseUtil.createQrCode(path, 800, 800);
        if (qrCode == null) return null;
        // The copy gives a mutable ARGB_8888 bitmap that a Canvas can draw on, after which the
        // source QR is recycled.
        Bitmap bitmap = qrCode.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        int center = bitmap.getWidth() / 2;
        int halfBackground = bitmap.getWidth() * 9 / 100;
        canvas.drawRect(center - halfBackground, center - halfBackground,
                center + halfBackground, center + halfBackground, white);

        Drawable logo = activity.getResources().getDrawable(R.drawable.im_im_logo_transparent);
        int halfLogo = bitmap.getWidth() * 7 / 100;
        logo.setBounds(new Rect(center - halfLogo, center - halfLogo,
                center + halfLogo, center + halfLogo));
        logo.draw(canvas);
        qrCode.recycle();
        return bitmap;
    }

    /**
     * Drawing must happen on the UI thread, so the task runs inline on the main looper or is
     * posted there. The caller then waits up to 5 seconds. A missing layout, timeout, interruption
     * or drawing error all surface as IllegalStateException.
     */
    public static Bitmap captureView(Activity activity, View view, View excludedView) {
        FutureTask<Bitmap> capture = new FutureTask<>(() -> {
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                throw new IllegalStateException("Card not laid out");
            }
            // The GONE default is never applied, because restoring happens only when excludedView
            // is non-null.
            int oldVisibility = excludedView == null ? View.GONE : excludedView.getVisibility();
            // INVISIBLE hides the excluded view while keeping its space, so the rest of the card
            // does not shift in the snapshot.
            if (excludedView != null) excludedView.setVisibility(View.INVISIBLE);
            try {
                Bitmap output = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                // The white fill means transparent areas of the view export as white rather than
                // clear.
                canvas.drawColor(Color.WHITE);
                view.draw(canvas);
                return output;
            } finally {
                if (excludedView != null) excludedView.setVisibility(oldVisibility);
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            capture.run();
        } else {
            activity.runOnUiThread(capture);
        }
        try {
            return capture.get(5, TimeUnit.SECONDS);
        } catch (Exception error) {
            throw new IllegalStateException("Card export failed", error);
        }
    }
}
