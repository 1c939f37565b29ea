package com.jalrino.common.base;

import android.content.Context;

import com.jalrino.common.baserx.RxManager;

/**
 * Presenter of an MVP screen. BaseActivity/BaseFragment create it from their first type argument
 * and set mContext; the screen then hands over its view and model through setVM. Subscriptions
 * added to mRxManage are released in onDestroy.
 *
 * @param <T> view
 * @param <E> model
 */
public abstract class BasePresenter<T, E> {

    public Context mContext;
    public E mModel;
    public T mView;
    public RxManager mRxManage = new RxManager();

    public void setVM(T v, E m) {
        this.mView = v;
        this.mModel = m;
        this.onStart();
    }

    /**
     * Called once view and model are set.
     */
    public void onStart() {
    }

    public void onDestroy() {
        mRxManage.clear();
    }
}
