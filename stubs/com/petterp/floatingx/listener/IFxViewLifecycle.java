// Stand-in for FloatingX's view lifecycle callback com.petterp.floatingx.listener.IFxViewLifecycle.
package com.petterp.floatingx.listener;

import android.view.View;

import com.petterp.floatingx.view.FxViewHolder;

public interface IFxViewLifecycle {

    /** The floating layout was inflated. */
    void initView(View view);

    /** The same, as a holder. */
    void initView(FxViewHolder holder);

    /** The floating view's visibility changed. */
    void windowsVisibility(int visibility);

    /** The floating view was added to its host. */
    void attach();

    /** The floating view was removed from its host. */
    void detached();
}
