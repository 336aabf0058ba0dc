/*
 * Presenter base typed by a view interface; it declares no members of its own.
 */
package com.prilelor.base;

import com.prilelor.model.base.BaseContract;

public class RxPresenter<T extends BaseContract.BaseView> implements BaseContract.BasePresenter<T> {
}
