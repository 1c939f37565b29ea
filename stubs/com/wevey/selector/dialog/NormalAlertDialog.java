// Stand-in for the wevey selector dialogs' com.wevey.selector.dialog.NormalAlertDialog: a centred
// dialog sized as fractions of the screen, with an optional title, a message and, in single mode,
// one button.
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class NormalAlertDialog {

    private final Dialog dialog;

    NormalAlertDialog(final Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * density);
        if (builder.titleVisible) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, 0);
            if (builder.titleColor != 0) {
                title.setTextColor(ContextCompat.getColor(context, builder.titleColor));
            }
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView content = new TextView(context);
        content.setText(builder.content);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        if (builder.contentColor != 0) {
            content.setTextColor(ContextCompat.getColor(context, builder.contentColor));
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // When single mode is off, no button is added, so the dialog has only its title and
        // message, unlike the library, whose default mode shows a left and a right button.
        if (builder.singleMode) {
            Button button = new Button(context);
            button.setText(builder.singleButtonText);
            button.setBackgroundColor(Color.TRANSPARENT);
            if (builder.singleButtonColor != 0) {
                button.setTextColor(ContextCompat.getColor(context, builder.singleButtonColor));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.singleListener != null) {
                        builder.singleListener.onClick(v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = builder.width > 0 ? (int) (metrics.widthPixels * builder.width) : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = builder.height > 0 ? (int) (metrics.heightPixels * builder.height) : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        final Context context;
        float height;
        float width;
        boolean titleVisible;
        String title;
        int titleColor;
        String content;
        int contentColor;
        boolean singleMode;
        String singleButtonText;
        int singleButtonColor;
        boolean canceledOnTouchOutside = true;
        View.OnClickListener singleListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleTextColor(int titleColorRes) {
            this.titleColor = titleColorRes;
            return this;
        }

        public Builder setContentText(String content) {
            this.content = content;
            return this;
        }

        public Builder setContentTextColor(int contentColorRes) {
            this.contentColor = contentColorRes;
            return this;
        }

        public Builder setSingleMode(boolean singleMode) {
            this.singleMode = singleMode;
            return this;
        }

        public Builder setSingleButtonText(String singleButtonText) {
            this.singleButtonText = singleButtonText;
            return this;
        }

        public Builder setSingleButtonTextColor(int singleButtonColorRes) {
            this.singleButtonColor = singleButtonColorRes;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setSingleListener(View.OnClickListener singleListener) {
            this.singleListener = singleListener;
            return this;
        }

        public NormalAlertDialog build() {
            return new NormalAlertDialog(this);
        }
    }
}
