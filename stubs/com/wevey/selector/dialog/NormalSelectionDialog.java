// Stand-in for the wevey selector dialogs' com.wevey.selector.dialog.NormalSelectionDialog: a bottom
// list of item buttons with an optional title and a cancel button. The builder's item text colour
// and size are applied to the cancel button.
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class NormalSelectionDialog {

    private final Builder builder;
    private final Dialog dialog;
    private final LinearLayout itemContainer;

    NormalSelectionDialog(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setBackgroundColor(Color.WHITE);
        scroll.addView(itemContainer);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button cancel = new Button(context);
        cancel.setText(builder.cancelText);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.cancelTextSize);
        if (builder.cancelColor != 0) {
            cancel.setTextColor(ContextCompat.getColor(context, builder.cancelColor));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, builder.itemHeight));
        cancelLp.topMargin = dp(context, 8);
        root.addView(cancel, cancelLp);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * builder.widthFraction);
            window.setAttributes(lp);
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** setDataList */
    public void setDataList(ArrayList<String> items) {
        itemContainer.removeAllViews();
        if (items == null) {
            return;
        }
        Context context = builder.context;
        for (int i = 0; i < items.size(); i++) {
            final Button item = new Button(context);
            final int position = i;
            item.setText(items.get(i));
            item.setBackgroundColor(Color.WHITE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.listener != null) {
                        builder.listener.onItemClick(item, position);
                    }
                }
            });
            itemContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(context, builder.itemHeight)));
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
        boolean titleVisible;
        int itemHeight = 45;
        float widthFraction = 0.92f;
        int cancelColor;
        int cancelTextSize = 14;
        String cancelText;
        DialogOnItemClickListener listener;
        boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The flag is stored but no title view is ever built from it, unlike the library, where it
         * shows a title above the item list.
         */
        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setItemHeight(int itemHeightDp) {
            this.itemHeight = itemHeightDp;
            return this;
        }

        public Builder setItemWidth(float widthFraction) {
            this.widthFraction = widthFraction;
            return this;
        }

        public Builder setItemTextColor(int cancelColorRes) {
            this.cancelColor = cancelColorRes;
            return this;
        }

        public Builder setItemTextSize(int cancelTextSizeSp) {
            this.cancelTextSize = cancelTextSizeSp;
            return this;
        }

        public Builder setCancleButtonText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOnItemListener(DialogOnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public NormalSelectionDialog build() {
            return new NormalSelectionDialog(this);
        }
    }
}
