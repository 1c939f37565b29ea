// Stand-in for the wevey selector dialogs' NormalAlertDialog (shortened to g_2 in the app build): a
// centred dialog sized as fractions of the screen, with an optional title, a message and, in single
// mode, one button. Builder a: a(float)=height, b(float)=width, c(boolean)=title visible,
// e(String)=title, i(int)=title colour res, a(String)=message, b(int)=message colour res,
// b(boolean)=single mode, d(String)=button text, h(int)=button colour res,
// a(boolean)=cancel on touch outside, a(OnClickListener)=button listener, a()=build.
// On the dialog b() shows and a() dismisses.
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

public class g_2 {

    private final Dialog dialog;

    g_2(final a builder) {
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

    /** show */
    public void b() {
        dialog.show();
    }

    /** dismiss */
    public void a() {
        dialog.dismiss();
    }

    public static class a {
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

        public a(Context context) {
            this.context = context;
        }

        public a a(float height) {
            this.height = height;
            return this;
        }

        public a b(float width) {
            this.width = width;
            return this;
        }

        public a c(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public a e(String title) {
            this.title = title;
            return this;
        }

        public a i(int titleColorRes) {
            this.titleColor = titleColorRes;
            return this;
        }

        public a a(String content) {
            this.content = content;
            return this;
        }

        public a b(int contentColorRes) {
            this.contentColor = contentColorRes;
            return this;
        }

        public a b(boolean singleMode) {
            this.singleMode = singleMode;
            return this;
        }

        public a d(String singleButtonText) {
            this.singleButtonText = singleButtonText;
            return this;
        }

        public a h(int singleButtonColorRes) {
            this.singleButtonColor = singleButtonColorRes;
            return this;
        }

        public a a(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public a a(View.OnClickListener singleListener) {
            this.singleListener = singleListener;
            return this;
        }

        public g_2 a() {
            return new g_2(this);
        }
    }
}
