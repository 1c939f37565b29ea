// Stand-in for PictureSelector 2.x's com.luck.picture.lib.widget.longimage.ImageViewState: the
// scale, centre and orientation to restore when an image is set.
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

import java.io.Serializable;

public class ImageViewState implements Serializable {

    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

}
