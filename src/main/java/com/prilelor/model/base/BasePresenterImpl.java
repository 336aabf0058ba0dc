/*
 * Holds one attached view and gathers Rx subscriptions in one composite, created on the first add;
 * detachView unsubscribes them all before dropping the view, so the expected order is attachView,
 * then work, then detachView.
 */
package com.prilelor.model.base;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BasePresenterImpl<T extends BaseContract.BaseView> implements BaseContract.BasePresenter<T> {
    public CompositeSubscription subscriptions;//事件消耗管理类
    public  T view;
    public  void  addSubscription(Subscription s)
    {
        // Created lazily, so calling unsubscribe before any add does nothing.
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }

        this.subscriptions.add(s);
    }

    public  void attachView(T view){
        this.view = view;
    }

    /**
     * The attached view, also read as mView.
     */
    public T getMView() {
        return view;
    }

    public void detachView() {
        unsubscribe();
        this.view = null;
    }


    public void unsubscribe() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

}
