/*
 * Builds a full-width sheet anchored at the screen bottom that shows an amount, a product name and
 * a chosen payment mode, and routes the user's choice to the caller. setPayModes fills the modes
 * list shared with the adapter and selects its first entry. selectMode, also reached from list
 * taps, stores the choice in current, relabels the mode text, decides whether the password view or
 * the card-pay button shows, and may fire a listener. Because selectMode runs inside setPayModes
 * and reads the listeners, the listener setters should come before it in the chain.
 */
package com.jalrino.talk.ui.wallet.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.BankCardBean;
import com.jalrino.talk.ui.wallet.adapter.PaymentModeAdapter;
import com.jalrino.talk.ui.wallet.model.PaymentModeBean;
import com.jalrino.talk.widget.PayPsdInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台弹框：金额、商品名与付款方式。余额（type "7"）用框内的支付密码输入付款；选中银行卡（"2"）
 * 或添加银行卡（"3"）时交给 SelectListener。没有给出密码输入监听时，余额付款交给 PayListener
 * 另开密码框。setter 都返回本身，可连写后 show()。
 */
public class PayDialog extends Dialog {

    /**
     * Receives the card the user confirms with the pay button, and the add-card entry as soon as
     * it is selected.
     */
    public interface SelectListener {
        void onSelected(PaymentModeBean item);
    }

    public interface PayListener {
        /** 余额付款，由调用方另开密码框输入支付密码 */
        void onPasswordPay();
    }

    private final TextView txtProduct;
    private final TextView txtAmount;
    private final TextView txtMode;
    private final RecyclerView rcyModes;
    private final PayPsdInputView psdInput;
    private final Button btnCardPay;

    private final List<PaymentModeBean> modes = new ArrayList<>();
    private final PaymentModeAdapter adapter;
    /**
     * The selected mode; null before setPayModes runs or when it was given no modes, and it is
     * what the card-pay button reports.
     */
    private PaymentModeBean current;
    /**
     * Stored only so callers can read it back through getBankUser; the dialog itself never uses
     * it.
     */
    private BankCardBean.ResultDataEntity.UserEntity bankUser;

    /**
     * Read when each password event arrives, so it may be set after construction; while it is set,
     * the balance mode stays on the in-dialog password view.
     */
    private PayPsdInputView.InputListener inputListener;
    private SelectListener selectListener;
    private PayListener payListener;

    public PayDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_dialog_pay, null);
        setContentView(view);
        // Outside taps do not close the sheet, so a half-typed password is not lost to a stray
        // touch.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full screen width in pixels with wrapped height, which together with bottom gravity
            // makes the dialog sit as a bottom sheet.
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        txtProduct = view.findViewById(R.id.wallet_txt_product);
        txtAmount = view.findViewById(R.id.wallet_txt_amount);
        txtMode = view.findViewById(R.id.wallet_txt_mode);
        rcyModes = view.findViewById(R.id.wallet_rcy_modes);
        psdInput = view.findViewById(R.id.wallet_psd_input);
        btnCardPay = view.findViewById(R.id.wallet_btn_card_pay);

        view.findViewById(R.id.wallet_img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcyModes.setVisibility(rcyModes.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        btnCardPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelected(current);
                }
            }
        });
        // Forwards each password event to inputListener, checked at call time, so the inner view
        // never needs rewiring when the listener is replaced.
        psdInput.setInputListener(new PayPsdInputView.InputListener() {
            @Override
            public void onPasswordCleared() {
                if (inputListener != null) {
                    inputListener.onPasswordCleared();
                }
            }

            @Override
            public void onPasswordComplete(String password) {
                if (inputListener != null) {
                    inputListener.onPasswordComplete(password);
                }
            }

            @Override
            public void onPasswordChanged(String password) {
                if (inputListener != null) {
                    inputListener.onPasswordChanged(password);
                }
            }
        });
        rcyModes.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PaymentModeAdapter(R.layout.item_payment_mode, modes);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
                // Checks the position against modes before reading it; the list is hidden before
                // selection, so any callback from selectMode runs with it closed.
                if (position >= 0 && position < modes.size()) {
                    rcyModes.setVisibility(View.GONE);
                    selectMode(modes.get(position));
                }
            }
        });
        rcyModes.setAdapter(adapter);
    }

    public PayDialog setAmount(String amount) {
        // An empty or null amount shows as ￥0.00; any other text is shown as given, for example
        // "12.5" becomes ￥12.5 with no padding.
        txtAmount.setText("￥" + (TextUtils.isEmpty(amount) ? "0.00" : amount));
        return this;
    }

    public PayDialog setProductName(String productName) {
        txtProduct.setText(productName == null ? "" : productName);
        return this;
    }

    /**
     * The modes to choose from. hasIncludeBank adds the add-bank-card entry while fewer than three
     * cards are bound; bankUser is the card holder the add-card page needs.
     */
    public PayDialog setPayModes(List<PaymentModeBean> payments, boolean hasIncludeBank,
                                 BankCardBean.ResultDataEntity.UserEntity bankUser) {
        this.bankUser = bankUser;
        modes.clear();
        // Counts type "2" entries, the bound cards, among the non-null modes copied from payments;
        // null entries are dropped.
        int cards = 0;
        if (payments != null) {
            for (PaymentModeBean mode : payments) {
                if (mode != null) {
                    modes.add(mode);
                    if (TextUtils.equals("2", mode.getType())) {
                        cards++;
                    }
                }
            }
        }
        // With two cards bound the add-card entry is appended last; with three or more it is left
        // out, so balance plus three cards gives four entries.
        if (hasIncludeBank && cards < 3) {
            PaymentModeBean add = new PaymentModeBean();
            add.setType("3");
            add.setName(getContext().getString(R.string.wallet_pay_mode_add_card));
            modes.add(add);
        }
        adapter.notifyDataSetChanged();
        // Selecting the first entry may fire a listener at once: a balance entry can call
        // onPasswordPay, and an add-card entry standing alone calls onSelected.
        selectMode(modes.isEmpty() ? null : modes.get(0));
        return this;
    }

    public BankCardBean.ResultDataEntity.UserEntity getBankUser() {
        return bankUser;
    }

    public PayDialog setPayListener(PayListener payListener) {
        this.payListener = payListener;
        return this;
    }

    public PayDialog setInputListener(PayPsdInputView.InputListener inputListener) {
        this.inputListener = inputListener;
        return this;
    }

    public PayDialog setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /** Clears the password typed so far, e.g. after a wrong password. */
    public void resetInput() {
        psdInput.setText("");
    }

    private void selectMode(PaymentModeBean mode) {
        current = mode;
        txtMode.setText(PaymentModeAdapter.modeName(txtMode, mode) + "  " + getContext().getString(R.string.wallet_pay_mode_change));
        // A null mode is handled like balance, so an empty list shows the password view rather
        // than the card button.
        boolean balance = mode == null || TextUtils.equals("7", mode.getType());
        if (balance) {
            btnCardPay.setVisibility(View.GONE);
            // Hands balance payment to a separate password dialog only when no inputListener is
            // set; the mode != null check keeps an empty list from triggering it.
            if (inputListener == null && payListener != null && mode != null) {
                psdInput.setVisibility(View.GONE);
                payListener.onPasswordPay();
            } else {
                psdInput.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals("3", mode.getType())) {
            psdInput.setVisibility(View.GONE);
            btnCardPay.setVisibility(View.GONE);
            if (selectListener != null) {
                selectListener.onSelected(mode);
            }
        } else {
            // Any other type, such as a bound card "2", shows the pay button, whose click reports
            // current.
            psdInput.setVisibility(View.GONE);
            btnCardPay.setVisibility(View.VISIBLE);
        }
    }
}
