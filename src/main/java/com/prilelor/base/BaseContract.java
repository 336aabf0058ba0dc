/*
 * Groups two empty nested interfaces, a view marker and a generic presenter.
 */
package com.prilelor.base;

public interface BaseContract {

    interface BaseView
    {


    }

    interface BasePresenter<T> {

    }
}
