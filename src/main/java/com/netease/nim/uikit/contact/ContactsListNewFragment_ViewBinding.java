/*
 * Looks up the fragment's list, tab strip and pager views in the given root view and assigns them
 * to its fields, then clears those fields again when unbind is called.
 */
package com.netease.nim.uikit.contact;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.tablayout.SlidingTabLayout;
import com.jalrino.talk.widget.NoScrollViewPager;

import im.mina.chat.R;

public class ContactsListNewFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private ContactsListNewFragment target;

    @UiThread
    public ContactsListNewFragment_ViewBinding(ContactsListNewFragment target, View source) {
        this.target = target;

        // Each lookup finds the id under source and casts it to the given class, failing with the
        // quoted field name if the view is absent.
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.sliding_tab_layout = Utils.findRequiredViewAsType(source, R.id.sliding_tab_layout, "field 'sliding_tab_layout'", SlidingTabLayout.class);
        target.mViewPager_fh = Utils.findRequiredViewAsType(source, R.id.mViewPager_fh, "field 'mViewPager_fh'", NoScrollViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactsListNewFragment target = this.target;
        // A second unbind call throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the view fields lets the fragment drop its references to the old view hierarchy.
        target.recyclerview = null;
        target.sliding_tab_layout = null;
        target.mViewPager_fh = null;
    }
}
