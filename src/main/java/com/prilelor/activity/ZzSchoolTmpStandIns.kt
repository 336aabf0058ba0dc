package com.prilelor.ui.activity

import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter

// TEMPORARY (school helper's compile check only; never in the pom's build, deleted before the report).
class Main2Activity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View
class LoginActivity : android.app.Activity()
