/*
 * Binds the friend-search screen's views into SearchFriendActivity's fields, and routes clicks on
 * the search and delete buttons to its single onClick, which tells them apart by view id. Either
 * constructor must run after the layout is inflated, because a missing view fails during lookup.
 * unbind clears each field, detaches both listeners and may run only once; a second call throws.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class SearchFriendActivity_ViewBinding implements Unbinder {
  private SearchFriendActivity target;

  private View btnSearchView;

  private View btnDeleteView;

  @UiThread
  public SearchFriendActivity_ViewBinding(SearchFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchFriendActivity_ViewBinding(final SearchFriendActivity target, View source) {
    this.target = target;

    View view;
    // The search button is kept as a plain View so the same reference can have its listener
    // removed in unbind.
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", TextView.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The delete button shares target.onClick with the search button, so both listeners forward
    // the clicked view for the id check.
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'onClick'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", TextView.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.lin_search_friend = Utils.findRequiredViewAsType(source, R.id.lin_search_friend, "field 'lin_search_friend'", LinearLayout.class);
    target.txt_search_friend_account = Utils.findRequiredViewAsType(source, R.id.txt_search_friend_account, "field 'txt_search_friend_account'", TextView.class);
    target.txt_search_empty = Utils.findRequiredViewAsType(source, R.id.txt_search_empty, "field 'txt_search_empty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFriendActivity target = this.target;
    // Clearing target before the other fields makes any later call fail fast instead of touching a
    // released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearch = null;
    target.btnDelete = null;
    target.editText = null;
    target.lin_search_friend = null;
    target.txt_search_friend_account = null;
    target.txt_search_empty = null;

    // Both listeners capture target, so detaching them releases the activity from the buttons.
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
