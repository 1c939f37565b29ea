// Stand-in for the app build's PictureSelector 2.x com.luck.picture.lib.style.PictureSelectorUIStyle
// with its custom ofCXDefaultStyle() preset. The system picker used by this stand-in draws its own
// UI, so the style only records the status-bar look the preset asks for.
package com.luck.picture.lib.style;

import android.graphics.Color;

public class PictureSelectorUIStyle {

    public boolean picture_statusBarChangeTextColor;
    public int picture_statusBarBackgroundColor;
    public int picture_container_backgroundColor;

    public static PictureSelectorUIStyle ofCXDefaultStyle() {
        PictureSelectorUIStyle style = new PictureSelectorUIStyle();
        style.picture_statusBarChangeTextColor = true;
        style.picture_statusBarBackgroundColor = Color.WHITE;
        style.picture_container_backgroundColor = Color.WHITE;
        return style;
    }
}
