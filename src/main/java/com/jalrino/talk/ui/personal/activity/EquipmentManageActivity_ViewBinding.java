/*
 * Connects EquipmentManageActivity's toolbar and RecyclerView fields to the views in its layout,
 * and sets them back to null on unbind.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class EquipmentManageActivity_ViewBinding implements Unbinder {
    private EquipmentManageActivity target;

    @UiThread
    public EquipmentManageActivity_ViewBinding(EquipmentManageActivity target) {
        // Without an explicit root view, the lookups search the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EquipmentManageActivity_ViewBinding(EquipmentManageActivity target, View source) {
        this.target = target;

        // Finds the view by id and casts it; the quoted field name is used in the exception raised
        // when the view is missing or has the wrong type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EquipmentManageActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolbar = null;
        target.recyclerview = null;
    }
}
