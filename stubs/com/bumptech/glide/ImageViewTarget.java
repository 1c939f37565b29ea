// Part of the Glide 4 stand-in (com.github.bumptech.glide:glide): shows placeholders, errors and
// loaded Drawables or Bitmaps in an ImageView.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

final class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> {
    ImageViewTarget(ImageView view) {
        super(view);
    }

    /** The size the view is laid out (or asked) to have, or SIZE_ORIGINAL when not known yet. */
    int[] size() {
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if ((w <= 0 || h <= 0) && view.getLayoutParams() != null) {
            w = view.getLayoutParams().width;
            h = view.getLayoutParams().height;
        }
        if (w <= 0 || h <= 0) return new int[]{SIZE_ORIGINAL, SIZE_ORIGINAL};
        return new int[]{w, h};
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        if (resource instanceof Drawable) view.setImageDrawable((Drawable) resource);
        else if (resource instanceof Bitmap) view.setImageBitmap((Bitmap) resource);
    }
}
