/*
 * Binds BalanceRechargeActivity's view fields to views in its layout and clears them again. The
 * one-argument constructor uses the activity window's decor view as the search root and passes it
 * to the main constructor. That constructor resolves each field by id and type. unbind nulls every
 * bound field and can run only once.
 */
package com.jalrino.talk.ui.balancewallet.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.SquaresCustomGridView;

import im.mina.chat.R;

public class BalanceRechargeActivity_ViewBinding implements Unbinder {
  private BalanceRechargeActivity target;

  @UiThread
  public BalanceRechargeActivity_ViewBinding(BalanceRechargeActivity target) {
    // Searching from the decor view covers the whole content hierarchy of the activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BalanceRechargeActivity_ViewBinding(BalanceRechargeActivity target, View source) {
    this.target = target;

    // The toolbar id comes from im.mina.chat.R and the rest from com.jalrino.talk.R. Both sets must
    // exist in the inflated layout.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
    // findRequiredViewAsType throws if a view is absent or of another type. The quoted field name
    // goes into that error message.
    target.txtUnit = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_unit, "field 'txtUnit'", TextView.class);
    target.edtCustom = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.edt_custom, "field 'edtCustom'", EditText.class);
    target.txtRemainingSum = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_remaining_sum, "field 'txtRemainingSum'", TextView.class);
    target.sqvFixedAmount = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sqv_fixed_amount, "field 'sqvFixedAmount'", SquaresCustomGridView.class);
    target.btnPay = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.btn_pay, "field 'btnPay'", Button.class);
    target.activityRecharge = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.activity_recharge, "field 'activityRecharge'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BalanceRechargeActivity target = this.target;
    // The target is cleared just below, so a second unbind call hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field keeps the activity from holding views after unbinding.
    target.mToolbar = null;
    target.txtUnit = null;
    target.edtCustom = null;
    target.txtRemainingSum = null;
    target.sqvFixedAmount = null;
    target.btnPay = null;
    target.activityRecharge = null;
  }
}
