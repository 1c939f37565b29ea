package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * The avatar view: a center-cropped image drawn as a circle. A layout that sets riv_oval or
 * riv_corner_radius keeps its own shape, and AvatarLoader may switch it to rounded corners.
 */
public class HeadImageView extends RoundedImageView {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public HeadImageView(Context context) {
        super(context);
        init(null);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        boolean shaped = attrs != null && (attrs.getAttributeValue(APP_NS, "riv_oval") != null
                || attrs.getAttributeValue(APP_NS, "riv_corner_radius") != null);
        if (!shaped) {
            setOval(true);
        }
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }
}
