/*
 * Turns the AppBarLayout's continuous vertical offset into three states. It calls the subclass's
 * onStateChanged only when the state changes, so scrolling within one state gives no repeated
 * callbacks. Subclasses implement only that callback, because onOffsetChanged is final.
 */
package com.jalrino.talk.ui.square.topic.listener;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        //展开
        EXPANDED,
        //折叠
        COLLAPSED,
        //中间状态
        IDLE
    }

    /**
     * Starts at IDLE, so a first offset partway through the range reports nothing until the bar
     * reaches either end.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (currentState != State.EXPANDED) {
                //设置为展开状态
                onStateChanged(appBarLayout, State.EXPANDED,i);
            }
            currentState = State.EXPANDED;
            //设置展开
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED,i);
            }
            currentState = State.COLLAPSED;
            //设置为折叠状态
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE,i);
            }
            currentState = State.IDLE;
            //设置为中间状态
        }
    }

    /**
     * 状态变化时回调
     * @param appBarLayout 当前的 AppBarLayout
     * @param state 新的状态
     * @param i 当前的垂直偏移量
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state,int i);

}
