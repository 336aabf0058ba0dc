package com.prilelor.base;

/**
 * Presenter base bound to a BaseView subtype; it adds no behaviour of its own.
 */
public class RxPresenter<T extends BaseContract.BaseView> implements BaseContract.BasePresenter<T> {
}
