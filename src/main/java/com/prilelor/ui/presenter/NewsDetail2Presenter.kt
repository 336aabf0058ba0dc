/*
 * Declares no members of its own, so its behaviour is whatever BasePresenterImpl provides.
 */
package com.prilelor.ui.presenter

import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.NewDetail2Cantract

class NewsDetail2Presenter : BasePresenterImpl<NewDetail2Cantract.View>(), NewDetail2Cantract.Presenter {

}
