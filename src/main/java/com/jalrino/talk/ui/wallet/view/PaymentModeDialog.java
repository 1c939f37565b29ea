/*
 * Builds a bottom-anchored, full-width dialog that shows an amount and a non-scrolling list of
 * payment modes. The constructor inflates the layout and wires the views, so the chainable setters
 * act on views that already exist, and each setter returns the same dialog. setModes refills the
 * modes list that the adapter was built on and then refreshes the adapter, so list and adapter
 * share one instance. show() only displays the dialog when its context is an Activity that is not
 * finishing.
 */
package com.jalrino.talk.ui.wallet.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.wallet.adapter.PaymentModeAdapter;
import com.jalrino.talk.ui.wallet.model.PaymentModeBean;

import java.util.ArrayList;
import java.util.List;

public class PaymentModeDialog extends Dialog {

    Context context;
    TextView amountText;
    ImageView closeView;
    RecyclerView modeList;

    PaymentModeAdapter adapter;

    /**
     * Backing list handed to the adapter in initViews; setModes changes its contents but never
     * replaces it.
     */
    List<PaymentModeBean> modes = new ArrayList<>();

    public PaymentModeDialog(Context context) {
        // Without an explicit theme the dialog uses the bottom-sheet light style.
        this(context, R.style.Theme_Design_Light_BottomSheetDialog);
    }

    public PaymentModeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        if (context == null) {
            return;
        }
        // The root is inflated with no parent and must be a LinearLayout, or the cast fails.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_payment_mode, null);
        if (view != null) {
            initViews(view);
            setContentView(view);
            // Taps outside the dialog do not dismiss it, so the close icon is the in-layout way to
            // cancel.
            setCanceledOnTouchOutside(false);
            Window window = getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.PaymentModeDialogStyle);
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.x = 0;
                    // With bottom gravity, this shifts the window 20 pixels from its
                    // bottom-anchored position.
                    params.y = -20;
                    // Width is the full screen width in pixels, so the sheet spans edge to edge.
                    params.width = context.getResources().getDisplayMetrics().widthPixels;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    view.measure(0, 0);
                    params.alpha = 9f;
                    window.setAttributes(params);
                }
            }
        }
    }

    private void initViews(View view) {
        amountText = view.findViewById(R.id.txt_crash);
        closeView = view.findViewById(R.id.img_close);
        modeList = view.findViewById(R.id.rcy_mode);
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                if (PaymentModeDialog.this != null && PaymentModeDialog.this.isShowing()) {
                    PaymentModeDialog.this.cancel();
                }
            });
        }
        if (context != null && modeList != null) {
            modeList.setHasFixedSize(true);
            // Vertical scrolling is disabled, so every mode row must fit in the dialog's wrapped
            // height.
            modeList.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            adapter = new PaymentModeAdapter(R.layout.item_payment_mode, modes);
            modeList.setAdapter(adapter);
        }
    }

    public PaymentModeDialog setAmount(String amount) {
        if (amountText != null) {
            // A null or empty amount shows "￥0.00"; any other text is used as given, so "12.5"
            // shows "￥12.5" without reformatting.
            amountText.setText("￥" + (TextUtils.isEmpty(amount) ? "0.00" : amount));
        }
        return PaymentModeDialog.this;
    }

    //hasIncludeBank 是否包含银行卡支付方式
    public PaymentModeDialog setModes(List<PaymentModeBean> payments, boolean hasIncludeBank) {
        // A null list leaves the current modes unchanged.
        if (payments == null) {
            return PaymentModeDialog.this;
        }
        if (modes != null && !modes.isEmpty()) {
            modes.clear();
        }
        // Counts entries whose type is "2"; the bank-card entry is added only while this count is
        // below 3.
        int count = 0;
        for (PaymentModeBean m : payments) {
            if (m != null && TextUtils.equals("2", m.getType())) {
                count++;
            }
        }
        if (count < 3) {
            // An empty list is compared against a new blank bean, so only hasIncludeBank decides
            // whether the card entry is added.
            PaymentModeBean last = !payments.isEmpty() ? payments.get(payments.size() - 1) : new PaymentModeBean();
            // append an "add bank card" entry unless the list already ends with one
            if (hasIncludeBank && !TextUtils.equals(last.getType(), "3")) {
                PaymentModeBean card = new PaymentModeBean();
                card.setType("3");
                card.setName("添加银行卡");
                // This appends to the caller's own list. For example, types [1, 2, 2] with
                // hasIncludeBank true gives count 2, so a "3" entry is added and four rows are
                // shown.
                payments.add(payments.size(), card);
            }
        }
        if (modes != null) {
            modes.addAll(payments);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return PaymentModeDialog.this;
    }

    public PaymentModeDialog setOnModeClickListener(BaseQuickAdapter.OnItemClickListener onModeClickListener) {
        // A null listener is ignored, so this call cannot clear a listener that was set earlier.
        if (adapter != null && onModeClickListener != null) {
            adapter.setOnItemClickListener(onModeClickListener);
        }
        return PaymentModeDialog.this;
    }

    @Override
    public void show() {
        // A non-Activity context, a finishing Activity or an already visible dialog makes show()
        // do nothing.
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing() && !isShowing()) {
                super.show();
            }
        }
    }
}
