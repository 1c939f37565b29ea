/*
 * A clickable text span that opens its URL in X5WebViewActivity. If the clicked view carries the
 * tag string "true", the click is consumed and the tag is cleared instead.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalrino.talk.ui.x5.X5WebViewActivity;

public class WebLinkSpan extends ClickableSpan {
    private Context context;
    private String url;
    public WebLinkSpan(Context context, String url) {
        this.context=context;
        this.url=url;
    }

    @Override
    public void onClick(View widget) {
        if (widget != null && widget.getTag() != null &&
                TextUtils.equals(widget.getTag().toString(), "true")) {
            widget.setTag(null);
            return;
        }
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("url", this.url);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context given to the constructor is expected
        // to be an Activity.
        context.startActivity(intent);
    }
}
