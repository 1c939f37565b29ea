/*
 * Binds the floating-icon view for the FloatingIconBean at index with FloatIconCloseClickSecond
 * and FloatIconLogoClickSecond. Each gets this binder to reach its package-visible fields. Work
 * happens only in initView(View); the other overrides do nothing.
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

class FloatIconBinderSecond implements IFxViewLifecycle {

    final MainActivity mainActivity;
    final List<FloatingIconBean> floatingIcons;
    final int index;
    final float scale;

    FloatIconBinderSecond(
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
        // Close button visibility comes from getClosed() alone: 0 gives INVISIBLE, which keeps its
        // space, and any other value gives VISIBLE.
        imgFloatClose.setVisibility(floatingIcons.get(index).getClosed() == 0 ? View.INVISIBLE : View.VISIBLE);
        imgFloatClose.setOnClickListener(new FloatIconCloseClickSecond(this, view));
        ImageView imgLogo = view.findViewById(R.id.img_float_logo);
        String appSize = floatingIcons.get(index).getAppSize();
        // Width and height are the two numbers times scale, rounded. "90*40" at scale 1.2 gives
        // (int)(108.5) = 108 and (int)(48.5) = 48. Both parts must parse as integers.
        String[] appSizes = appSize.split("\\*");
        imgLogo.getLayoutParams().width = (int) (Integer.parseInt(appSizes[0]) * scale + 0.5f);
        imgLogo.getLayoutParams().height = (int) (Integer.parseInt(appSizes[1]) * scale + 0.5f);
        imgLogo.requestLayout();
        Glide.with(mainActivity).load(floatingIcons.get(index).getImageUrl()).into(imgLogo);
        imgLogo.setOnClickListener(new FloatIconLogoClickSecond(this));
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
