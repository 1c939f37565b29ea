/*
 * Handles the result of a payment request made for a PayDialogListener owner, and reads all order
 * data from that owner. On success it records the owner's display amount through AmountHelper,
 * closes the pay dialog and opens the success state screen with the raw amount. On failure it
 * shows a message dialog or a toast, and closes the pay dialog in both cases.
 */
package com.jalrino.talk.ui.main.fragment;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.callback.RequestCallback;
import com.jalrino.talk.ui.wallet.activity.PayStateActivity;
import com.jalrino.talk.ui.wallet.api2.AmountHelper;
import com.jalrino.talk.ui.wallet.api2.MessageDialog;
import com.jalrino.talk.utils.PhysicalAuthChecker;

class PaymentResultListener implements RequestCallback {
    final PayDialogListener owner;

    PaymentResultListener(PayDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        // do nothing
    }

    @Override
    public void onSuccess() {
        try {
            AmountHelper.addAmount(owner.displayAmount);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // This runs in finally, so an exception from addAmount still closes the dialog and
            // still opens the success screen.
            if (owner.dialog != null) {
                owner.dialog.dismiss();
            }
            if (owner.fragment.getActivity() != null) {

                PayStateActivity.start(owner.fragment.getActivity(), true, owner.amount, "", owner.orderid, owner.productname, owner.extra);
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Code 4040 goes to a message dialog with the code as text. Any other code shows a toast
        // and is passed to the auth checker with no callback.
        if (code == 4040) {
            MessageDialog.showMessage(owner.fragment.getActivity(), "" + code, msg);
        } else {
            ToastUtils.show(msg);
            PhysicalAuthChecker.getInstance().checkAuth("" + code, null);
        }
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }
    }
}
