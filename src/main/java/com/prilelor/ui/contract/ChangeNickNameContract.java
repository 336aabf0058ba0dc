/*
 * Declares the presenter and view pair for a nickname change: the presenter takes the new name,
 * and the view gets a callback with no arguments.
 */
package com.prilelor.ui.contract;

import com.prilelor.model.base.BaseContract;

public interface ChangeNickNameContract {

    interface Presenter extends BaseContract.BasePresenter<View> {

        void updateNickName(String nickName);
    }

    interface View extends BaseContract.BaseView {

        void onNickNameChanged();
    }
}
