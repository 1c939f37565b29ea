package com.jalrino.talk.ui.main.activity;

import android.view.View;

/**
 * Close button of a floating icon bound by FloatIconBinderSecond: hides the icon's item view, which
 * keeps its place and can be shown again.
 */
class FloatIconCloseClickSecond implements View.OnClickListener {

    final FloatIconBinderSecond binder;
    final View itemView;

    FloatIconCloseClickSecond(FloatIconBinderSecond binder, View itemView) {
        this.binder = binder;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.setVisibility(View.GONE);
    }
}
