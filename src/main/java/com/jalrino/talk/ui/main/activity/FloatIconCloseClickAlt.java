package com.jalrino.talk.ui.main.activity;

import android.view.View;

/**
 * Close button of a floating icon bound by FloatIconBinderAlt: hides the icon's item view, which
 * keeps its place and can be shown again.
 */
class FloatIconCloseClickAlt implements View.OnClickListener {

    final FloatIconBinderAlt binder;
    final View itemView;

    FloatIconCloseClickAlt(FloatIconBinderAlt binder, View itemView) {
        this.binder = binder;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.setVisibility(View.GONE);
    }
}
