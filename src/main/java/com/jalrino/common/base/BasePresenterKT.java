package com.jalrino.common.base;

/**
 * Presenter for screens that keep their logic in the screen itself (the Kotlin activities): it
 * only carries the context and the subscription bookkeeping of {@link BasePresenter}.
 */
public class BasePresenterKT extends BasePresenter<Object, BaseModel> {
}
