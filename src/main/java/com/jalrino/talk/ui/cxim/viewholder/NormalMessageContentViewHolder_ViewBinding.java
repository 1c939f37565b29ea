/*
 * Binds the views of a normal message row onto a NormalMessageContentViewHolder and releases them
 * again. The constructor lets the parent binding run first, then looks each view up in source by
 * id and assigns it to the holder's fields. unbind reverses this: it clears the holder's fields
 * and the click listener, then hands over to the parent. The error row is the only view given a
 * click listener, and it routes clicks to the holder's retry handler.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrino.talk.R;

public class NormalMessageContentViewHolder_ViewBinding extends MessageContentViewHolder_ViewBinding {
  /**
   * Non-null from construction until unbind; a null value marks the bindings as cleared.
   */
  private NormalMessageContentViewHolder holder;

  /**
   * Kept so unbind can still detach the retry listener after the holder's field has been nulled.
   */
  private View errorLayoutView;

  @UiThread
  public NormalMessageContentViewHolder_ViewBinding(final NormalMessageContentViewHolder holder, View source) {
    super(holder, source);

    this.holder = holder;

    holder.portraitImageView = Utils.findRequiredViewAsType(source, R.id.portraitImageView, "field 'portraitImageView'", RoundedImageView.class);
    View view;
    // Looked up as a plain View first, so one reference can be cast for the holder, stored for
    // unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.errorLinearLayout, "field 'errorLinearLayout'");
    holder.errorLinearLayout = Utils.castView(view, R.id.errorLinearLayout, "field 'errorLinearLayout'", LinearLayout.class);
    errorLayoutView = view;
    // The debouncing listener forwards a click to onRetryClick, passing the clicked error row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onRetryClick(clickedView);
      }
    });
    holder.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    holder.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    holder.ckb_mseeage_select = Utils.findRequiredViewAsType(source, R.id.ckb_mseeage_select, "field 'ckb_mseeage_select'", CheckBox.class);
    // These four use optional lookups, so a layout without them leaves the fields null and the
    // holder must check them before use; every other lookup here is required.
    holder.singleReceiptImageView = Utils.findOptionalViewAsType(source, R.id.singleReceiptImageView, "field 'singleReceiptImageView'", ImageView.class);
    holder.groupReceiptFrameLayout = Utils.findOptionalViewAsType(source, R.id.groupReceiptFrameLayout, "field 'groupReceiptFrameLayout'", FrameLayout.class);
    holder.deliveryProgressBar = Utils.findOptionalViewAsType(source, R.id.deliveryProgressBar, "field 'deliveryProgressBar'", ProgressBar.class);
    holder.readProgressBar = Utils.findOptionalViewAsType(source, R.id.readProgressBar, "field 'readProgressBar'", ProgressBar.class);
    // The field alertButton is filled from the view with id ivError.
    holder.alertButton = Utils.findRequiredViewAsType(source, R.id.ivError, "field 'alertButton'", ImageView.class);
    holder.contentFrameLayout = Utils.findRequiredViewAsType(source, R.id.contentFrameLayout, "field 'contentFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    NormalMessageContentViewHolder holder = this.holder;
    // A second unbind call fails here instead of running the cleanup twice.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.portraitImageView = null;
    holder.errorLinearLayout = null;
    holder.nameTextView = null;
    holder.progressBar = null;
    holder.ckb_mseeage_select = null;
    holder.singleReceiptImageView = null;
    holder.groupReceiptFrameLayout = null;
    holder.deliveryProgressBar = null;
    holder.readProgressBar = null;
    holder.alertButton = null;
    holder.contentFrameLayout = null;

    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;

    super.unbind();
  }
}
