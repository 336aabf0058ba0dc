/*
 * Presenter for the activity contract that adds nothing beyond the base presenter.
 */
package com.prilelor.ui.presenter

import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.ActivityCantract

class ActivityPresenter:BasePresenterImpl<ActivityCantract.View>(), ActivityCantract.Presenter{

}
