package com.jalrino.common.base;

/**
 * View side of an MVP screen: the presenter drives the loading state and error tips through it.
 */
public interface BaseView {

    void showLoading(String title);

    void stopLoading();

    void showErrorTip(String msg);
}
