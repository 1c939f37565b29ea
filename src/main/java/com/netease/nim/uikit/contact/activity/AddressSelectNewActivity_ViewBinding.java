/*
 * Binds the views of AddressSelectNewActivity with Butterknife. It looks each view up by id under
 * a root view and stores it in the matching field of the activity. unbind clears those fields and
 * the stored target so the activity's views can be released.
 */
package com.netease.nim.uikit.contact.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.SideBar;
import com.netease.nim.uikit.R;

public class AddressSelectNewActivity_ViewBinding implements Unbinder {
    private AddressSelectNewActivity target;

    @UiThread
    public AddressSelectNewActivity_ViewBinding(AddressSelectNewActivity target) {
        // Uses the window's decor view as the root, so the activity's layout must already be set
        // when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddressSelectNewActivity_ViewBinding(AddressSelectNewActivity target, View source) {
        this.target = target;

        // Throws if a view is missing or has another type; the quoted string names the field in
        // that error.
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
        target.edt_search = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edt_search'", ClearEditText.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.dialog = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.dialog, "field 'dialog'", TextView.class);
        target.sideBar = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.sideBar, "field 'sideBar'", SideBar.class);
        target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.rlCtrl, "field 'bottomPanel'", LinearLayout.class);
        target.btnSelect = Utils.findRequiredViewAsType(source, R.id.btnSelect, "field 'btnSelect'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddressSelectNewActivity target = this.target;
        // A second unbind call throws because target was set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myToolbar = null;
        target.textTitle = null;
        target.edt_search = null;
        target.recyclerview = null;
        target.dialog = null;
        target.sideBar = null;
        target.bottomPanel = null;
        target.btnSelect = null;
    }
}
