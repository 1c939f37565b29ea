/*
 * Connects the views of the red packet sending screen to fields on MergedSendRedPacketActivity,
 * and sends clicks on the pay button, the payment selector and the user selector to
 * activity.onViewClicked. The constructor looks up each view by id, checks its type and stores it
 * on the activity. It also keeps the three clickable views so that unbind can remove their
 * listeners later. unbind nulls every field it set and must run only once.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class MergedSendRedPacketActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private MergedSendRedPacketActivity activity;
  /**
   * The three clickable views are kept here only so that unbind can detach their click listeners.
   */
  private View btnPayView;
  private View relSelectPaymentView;
  private View relSelectUserView;

  @UiThread
  public MergedSendRedPacketActivity_ViewBinding(MergedSendRedPacketActivity activity) {
    // Uses the window's decor view as the search root, so any id anywhere in the activity's window
    // can be found.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public MergedSendRedPacketActivity_ViewBinding(final MergedSendRedPacketActivity activity, View
      source) {
    this.activity = activity;
    // findRequiredViewAsType fails if the id is missing or the view has another type. The quoted
    // text names the field in that error message.
    activity.activity_send_red_packet = Utils
        .findRequiredViewAsType(source, R.id.activity_send_red_packet, "field " +
            "'activity_send_red_packet'", LinearLayout.class);
    // This id comes from im.mina.chat.R rather than com.jalrino.talk.R, so that package's layout must
    // define it.
    activity.mToolbar = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    activity.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    activity.txtUnit = Utils.findRequiredViewAsType(source, R.id.txt_unit, "field 'txtUnit'", TextView.class);
    activity.edtCrash = Utils.findRequiredViewAsType(source, R.id.edt_crash, "field 'edtCrash'", EditText.class);
    activity.relCrash = Utils.findRequiredViewAsType(source, R.id.rel_crash, "field 'relCrash'", RelativeLayout.class);
    activity.txtCrashHint = Utils.findRequiredViewAsType(source, R.id.txt_crash_hint, "field 'txtCrashHint'", TextView.class);
    activity.txtUnitCount = Utils.findRequiredViewAsType(source, R.id.txt_unit_count, "field 'txtUnitCount'", TextView.class);
    activity.edtCount = Utils.findRequiredViewAsType(source, R.id.edt_count, "field 'edtCount'", EditText.class);
    activity.relCount = Utils.findRequiredViewAsType(source, R.id.rel_count, "field 'relCount'", RelativeLayout.class);
    activity.txtCountHint = Utils.findRequiredViewAsType(source, R.id.txt_count_hint, "field 'txtCountHint'", TextView.class);
    activity.edtBlessings = Utils.findRequiredViewAsType(source, R.id.edt_blessings, "field 'edtBlessings'", EditText.class);
    activity.txtTotalCrash = Utils.findRequiredViewAsType(source, R.id.txt_total_crash, "field 'txtTotalCrash'", TextView.class);
    View view;
    // A clickable view is found and cast in two steps because the same View object is needed for
    // the field, the saved reference and the listener. The description names both the field and
    // the handler method.
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onViewClicked'");
    activity.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", Button.class);
    btnPayView = view;
    // A debouncing listener drops a click that arrives while a previous one is still being
    // handled. This stops a double tap from calling onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
    activity.txtHint = Utils.findRequiredViewAsType(source, R.id.txt_hint, "field 'txtHint'", TextView.class);
    activity.txt_payment = Utils.findRequiredViewAsType(source, R.id.txt_payment, "field " +
        "'txt_payment'", TextView.class);
    // The payment selector and the user selector share onViewClicked with the pay button. The
    // handler tells them apart by the clicked view.
    view = Utils.findRequiredView(source, R.id.rel_select_payment, "field " +
        "'rel_select_payment' and method 'onViewClicked'");
    activity.rel_select_payment = Utils.castView(view, R.id.rel_select_payment, "field " +
        "'rel_select_payment'", RelativeLayout.class);
    relSelectPaymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_select_user, "field 'relSelectUser' and method 'onViewClicked'");
    activity.relSelectUser = Utils.castView(view, R.id.rel_select_user, "field 'relSelectUser'", RelativeLayout.class);
    relSelectUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
    activity.txtUserName = Utils.findRequiredViewAsType(source, R.id.txt_user_name, "field " +
        "'txtUserName'", TextView.class);
    activity.txt_directional_red_packet__hint = Utils.findRequiredViewAsType(source, R.id.txt_directional_red_packet__hint, "field " +
        "'txt_directional_red_packet__hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MergedSendRedPacketActivity activity = this.activity;
    // The local copy lets the field be cleared first. After that, any further unbind call throws
    // instead of clearing the fields a second time.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.activity_send_red_packet = null;
    activity.mToolbar = null;
    activity.title = null;
    activity.txtUnit = null;
    activity.edtCrash = null;
    activity.relCrash = null;
    activity.txtCrashHint = null;
    activity.txtUnitCount = null;
    activity.edtCount = null;
    activity.relCount = null;
    activity.txtCountHint = null;
    activity.edtBlessings = null;
    activity.txtTotalCrash = null;
    activity.btnPay = null;
    activity.txtHint = null;
    activity.txt_payment = null;
    activity.rel_select_payment = null;
    activity.relSelectUser = null;
    activity.txtUserName = null;
    activity.txt_directional_red_packet__hint = null;

    // Listeners are removed so the views no longer hold anonymous listeners that capture the
    // activity.
    btnPayView.setOnClickListener(null);
    btnPayView = null;
    relSelectPaymentView.setOnClickListener(null);
    relSelectPaymentView = null;
    relSelectUserView.setOnClickListener(null);
    relSelectUserView = null;
  }
}
