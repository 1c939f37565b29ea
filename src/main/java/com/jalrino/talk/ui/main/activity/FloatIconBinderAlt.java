/*
 * Binds a floating-icon view for the FloatingIconBean at index and wires FloatIconCloseClickAlt
 * and FloatIconLogoClickAlt. Both get this binder so they can read its package-visible fields.
 * Only initView(View) does work; the other overrides are empty.
 */
package com.jalrino.talk.ui.main.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse.ResultDataEntity.FloatingIconBean;
import com.petterp.floatingx.listener.IFxViewLifecycle;
import com.petterp.floatingx.view.FxViewHolder;

import java.util.List;

class FloatIconBinderAlt implements IFxViewLifecycle {

    final MainActivity mainActivity;
    final List<FloatingIconBean> floatingIcons;
    final int index;
    final float scale;

    FloatIconBinderAlt(
        MainActivity mainActivity,
        List<FloatingIconBean> floatingIcons,
        int index,
        float scale
    ) {
        this.mainActivity = mainActivity;
        this.floatingIcons = floatingIcons;
        this.index = index;
        this.scale = scale;
    }

    @Override
    public void initView(@NonNull View view) {
        ImageView imgFloatClose = view.findViewById(R.id.img_float_close);
        // A getClosed() of 0 hides the close button but keeps its slot; any other value shows it.
        imgFloatClose.setVisibility(floatingIcons.get(index).getClosed() == 0 ? View.INVISIBLE : View.VISIBLE);
        imgFloatClose.setOnClickListener(new FloatIconCloseClickAlt(this, view));
        ImageView imgLogo = view.findViewById(R.id.img_float_logo);
        String appSize = floatingIcons.get(index).getAppSize();

        // appSize has the form "width*height": "100*60" at scale 2 gives width 200 and height 120.
        // Both are scaled and rounded. A missing star or a non-numeric part throws here.
        String[] appSizes = appSize.split("\\*");
        imgLogo.getLayoutParams().width = (int) (Integer.parseInt(appSizes[0]) * scale + 0.5f);
        imgLogo.getLayoutParams().height = (int) (Integer.parseInt(appSizes[1]) * scale + 0.5f);
        imgLogo.requestLayout();
        Glide.with(mainActivity).load(floatingIcons.get(index).getImageUrl()).into(imgLogo);
        imgLogo.setOnClickListener(new FloatIconLogoClickAlt(this));
    }

    @Override
    public void windowsVisibility(int visibility) {

    }

    @Override
    public void initView(@NonNull FxViewHolder holder) {

    }

    @Override
    public void attach() {

    }

    @Override
    public void detached() {

    }
}
