package com.jalrino.tablayout.listener;

/**
 * Tab clicks: onTabSelect when another tab becomes the current one, onTabReselect when the
 * current tab is clicked again.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
