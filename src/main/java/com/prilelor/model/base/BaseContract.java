/*
 * Presenter marker bound to a view type offering loading and completion callbacks.
 */
package com.prilelor.model.base;

public interface BaseContract {


    interface BasePresenter<T extends BaseView> {

    }

    interface BaseView {

        void showLoading();

        void hideLoading();

       void complete();

    }

}
