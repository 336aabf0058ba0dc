/*
 * Empty presenter for the all-tools contract; everything comes from the base class.
 */
package com.prilelor.ui.presenter

import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.AllToolsCantract

class AllToolsPresenter:BasePresenterImpl<AllToolsCantract.View>(), AllToolsCantract.Presenter
