/*
 * Presenter for the ScorePayCantract view, inheriting everything from BasePresenterImpl.
 */
package com.prilelor.ui.presenter

import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.ScorePayCantract

class ScorePayPresenter : BasePresenterImpl<ScorePayCantract.View>(), ScorePayCantract.Presenter {
}
