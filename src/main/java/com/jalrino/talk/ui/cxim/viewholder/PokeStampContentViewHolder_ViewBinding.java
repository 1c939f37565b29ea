/*
 * Adds the poke stamp text view to the normal message binding. The parent binds the shared row
 * views, then this class binds one more view, and on unbind it clears that view before delegating
 * back.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class PokeStampContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
  /**
   * Kept apart from the parent's private holder reference and nulled on unbind to mark this layer
   * as cleared.
   */
  private PokeStampContentViewHolder holder2;

  @UiThread
  public PokeStampContentViewHolder_ViewBinding(PokeStampContentViewHolder holder2, View source) {
    super(holder2, source);

    this.holder2 = holder2;

    holder2.txt_poke_stamp_content = Utils.findRequiredViewAsType(source, R.id.txt_poke_stamp_content, "field 'txt_poke_stamp_content'", TextView.class);
  }

  @Override
  public void unbind() {
    PokeStampContentViewHolder holder2 = this.holder2;
    if (holder2 == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder2 = null;

    holder2.txt_poke_stamp_content = null;

    super.unbind();
  }
}
