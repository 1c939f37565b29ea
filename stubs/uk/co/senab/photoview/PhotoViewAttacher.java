// Stand-in for PhotoView 1.x's uk.co.senab.photoview.PhotoViewAttacher: here only the tap listener
// types. The app build calls the photo-tap callback by its shortened name a(..).
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    private PhotoViewAttacher() {
    }

    public interface OnPhotoTapListener {
        /** A tap on the image; x and y are fractions (0..1) of the displayed image. */
        void a(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
