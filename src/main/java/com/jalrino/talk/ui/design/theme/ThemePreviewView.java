/*
 * Draws a small mock chat screen from the app's colour resources, as a preview of one theme mode.
 * Both a light and a dark resource context are built once in the constructor. Each draw paints the
 * mock with one of them, or with both for SYSTEM, split down the middle.
 */
package com.jalrino.talk.ui.design.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

public final class ThemePreviewView extends View {
    private final ThemeMode mode;
    private final Context lightContext;
    private final Context darkContext;
    /**
     * The paint and rectangle are reused by every block in `onDraw`, so drawing allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ThemePreviewView(Context base, ThemeMode mode) {
        super(base);
        this.mode = mode;
        lightContext = createThemedContext(base, false);
        darkContext = createThemedContext(base, true);
        // The view is left out of accessibility.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private Context createThemedContext(Context base, boolean dark) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // Clears the night bits and sets YES or NO, keeping the rest of uiMode as it was.
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        // Build a configuration context so the preview resolves the colours of the requested night mode.
        return base.createConfigurationContext(configuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // For SYSTEM the full preview is drawn twice, each time clipped to one half: light on the
        // left, dark on the right. `save` and `restore` drop the first clip before the second half
        // is drawn.
        if (mode == ThemeMode.SYSTEM) {
            canvas.save();
            canvas.clipRect(0, 0, width / 2f, height);
            drawPreview(canvas, lightContext, width, height);
            canvas.restore();
            canvas.save();
            canvas.clipRect(width / 2f, 0, width, height);
            drawPreview(canvas, darkContext, width, height);
            canvas.restore();
        } else {
            Context previewContext = mode == ThemeMode.DARK ? darkContext : lightContext;
            drawPreview(canvas, previewContext, width, height);
        }
    }

    /**
     * The colour is looked up in the given themed context, so the same resource id gives its day
     * or night value.
     */
    private void drawRoundedBlock(Canvas canvas, Context context, int colorRes,
                                  float x, float y, float w, float h, float radius) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        rect.set(x, y, x + w, y + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * All positions and sizes are fractions of the view size. The layers are drawn in order: the
     * background, a surface bar with a secondary-text line, a left surface block, then an
     * outgoing-colour block with its on-colour line. For a width of 200 the background corner
     * radius is 32 and the blocks' radii are 8 and 14.
     */
    private void drawPreview(Canvas canvas, Context themed, float width, float height) {
        drawRoundedBlock(canvas, themed, R.color.im_background, 0, 0, width, height, width * 0.16f);
        drawRoundedBlock(canvas, themed, R.color.im_surface,
                width * 0.10f, height * 0.10f, width * 0.80f, height * 0.15f, width * 0.04f);
        drawRoundedBlock(canvas, themed, R.color.im_text_secondary,
                width * 0.18f, height * 0.16f, width * 0.32f, height * 0.03f, 1f);
        drawRoundedBlock(canvas, themed, R.color.im_surface,
                width * 0.10f, height * 0.37f, width * 0.56f, height * 0.17f, width * 0.07f);
        drawRoundedBlock(canvas, themed, R.color.im_message_outgoing,
                width * 0.32f, height * 0.62f, width * 0.58f, height * 0.19f, width * 0.07f);
        drawRoundedBlock(canvas, themed, R.color.im_on_message_outgoing,
                width * 0.42f, height * 0.70f, width * 0.34f, height * 0.025f, 1f);
    }
}
