package com.prilelor.ui.activity

/**
 * The name some screens give BaseMvpActivity1 (NearbyDevicesListActivity, NewsCollectionActivity,
 * NewsDetail2Activity). An alias, not a subclass: view injection and the presenter's type
 * arguments are read from the direct superclass, which stays BaseMvpActivity1.
 */
typealias BaseMvpActivity<V, P> = BaseMvpActivity1<V, P>
