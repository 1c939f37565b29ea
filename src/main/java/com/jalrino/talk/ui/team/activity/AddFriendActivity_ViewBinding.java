/*
 * Connects AddFriendActivity's annotated fields to views in its layout and sends clicks on the
 * five rows to its onClick. The constructor looks up each id, checks its type, and keeps a private
 * reference to every clickable view. That way unbind can detach the listeners after the activity's
 * fields are cleared. unbind may run only once per binding.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class AddFriendActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind. A null value marks the binding as already released.
   */
  private AddFriendActivity target;

  /**
   * Private copies of the clicked views, separate from the target's fields, because unbind nulls
   * the target fields before removing the listeners.
   */
  private View layoutSearchView;

  private View layoutCodeView;

  private View layoutSaoView;

  private View layoutMobileView;

  private View linPhoneContactsMatchView;

  @UiThread
  public AddFriendActivity_ViewBinding(AddFriendActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddFriendActivity_ViewBinding(final AddFriendActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type. The quoted text
    // names the field in that error.
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    // Looks up the view and casts it in two steps because the same View object also receives the
    // click listener below.
    view = Utils.findRequiredView(source, R.id.layoutSearch, "field 'layoutSearch' and method 'onClick'");
    target.layoutSearch = Utils.castView(view, R.id.layoutSearch, "field 'layoutSearch'", RelativeLayout.class);
    layoutSearchView = view;
    // All five listeners forward to the same target.onClick, which tells the rows apart by view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutCode, "field 'layoutCode' and method 'onClick'");
    target.layoutCode = Utils.castView(view, R.id.layoutCode, "field 'layoutCode'", LinearLayout.class);
    layoutCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutSao, "field 'layoutSao' and method 'onClick'");
    target.layoutSao = Utils.castView(view, R.id.layoutSao, "field 'layoutSao'", LinearLayout.class);
    layoutSaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutMobile, "field 'layoutMobile' and method 'onClick'");
    target.layoutMobile = Utils.castView(view, R.id.layoutMobile, "field 'layoutMobile'", LinearLayout.class);
    layoutMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_phone_contacts_match, "field 'lin_phone_contacts_match' and method 'onClick'");
    target.lin_phone_contacts_match = Utils.castView(view, R.id.lin_phone_contacts_match, "field 'lin_phone_contacts_match'", LinearLayout.class);
    linPhoneContactsMatchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddFriendActivity target = this.target;
    // A second unbind call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the activity's references to its views.
    target.myToolbar = null;
    target.layoutSearch = null;
    target.layoutCode = null;
    target.layoutSao = null;
    target.layoutMobile = null;
    target.lin_phone_contacts_match = null;

    // Removes each listener, because every anonymous listener captures the target activity.
    layoutSearchView.setOnClickListener(null);
    layoutSearchView = null;
    layoutCodeView.setOnClickListener(null);
    layoutCodeView = null;
    layoutSaoView.setOnClickListener(null);
    layoutSaoView = null;
    layoutMobileView.setOnClickListener(null);
    layoutMobileView = null;
    linPhoneContactsMatchView.setOnClickListener(null);
    linPhoneContactsMatchView = null;
  }
}
