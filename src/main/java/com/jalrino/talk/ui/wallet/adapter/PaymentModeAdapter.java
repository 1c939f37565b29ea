/*
 * Fills each payment mode row of the pay dialogs with one line of text. convert walks the row's
 * views to find its text view and sets it to modeName. modeName chooses in this order: an explicit
 * name, a default string for the balance or add card type, the bound card's bank name, and
 * otherwise an empty string. The view passed to modeName is used only to reach its Context for
 * string resources.
 */
package com.jalrino.talk.ui.wallet.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.wallet.model.PaymentModeBean;

import java.util.List;

/**
 * 付款方式列表：余额（type "7"）、已绑定的银行卡（"2"，显示银行名）、添加银行卡（"3"）。
 */
public class PaymentModeAdapter extends BaseQuickAdapter<PaymentModeBean, BaseViewHolder> {

    public PaymentModeAdapter(int layoutResId, List<PaymentModeBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModeBean item) {
        TextView nameView = findText(helper.itemView);
        // A row layout with no TextView anywhere is left as it is.
        if (nameView != null) {
            nameView.setText(modeName(nameView, item));
        }
    }

    /** The text a mode is shown with: its name, or the default name of its type. */
    public static String modeName(View view, PaymentModeBean item) {
        if (item == null) {
            return "";
        }
        // A non-empty name wins over the type. A type "7" item named "Cash" shows Cash, not the
        // balance string.
        if (!TextUtils.isEmpty(item.getName())) {
            return item.getName();
        }
        if (TextUtils.equals("7", item.getType())) {
            return view.getContext().getString(R.string.wallet_pay_mode_balance);
        }
        if (TextUtils.equals("3", item.getType())) {
            return view.getContext().getString(R.string.wallet_pay_mode_add_card);
        }
        // Type "2" and any other type end up here. Without a card or a bank name the label is
        // empty.
        if (item.getBankCard() != null && item.getBankCard().getBankName() != null) {
            return item.getBankCard().getBankName();
        }
        return "";
    }

    /** The row's text view: the row itself or its first text child. */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The search is depth-first in child order, so nested groups are searched fully before
            // later siblings. For a row holding [ImageView, TextView a, TextView b], the result is
            // a.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
