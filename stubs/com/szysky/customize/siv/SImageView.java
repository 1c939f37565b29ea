// Stand-in for com.szysky.customize.siv.SImageView (a combined-avatar image view); the app only
// finds it in a layout, so it is a plain ImageView here.
package com.szysky.customize.siv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SImageView extends ImageView {

    public SImageView(Context context) {
        super(context);
    }

    public SImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
