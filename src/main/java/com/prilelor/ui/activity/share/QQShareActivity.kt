/*
 * Forwards the caller's intent extras to the Tencent SDK as a QQ share, reports the outcome
 * through ShareResultCall, then closes. onCreate builds the listener and SDK instance before
 * sharing. onActivityResult hands the SDK's replies back to that same listener, and every listener
 * callback finishes the activity.
 */
package com.prilelor.ui.activity.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

class QQShareActivity : Activity() {
	private lateinit var uiListener: BaseUiListener
	lateinit var mTencent: Tencent

	companion object {
		var QQ_APPKEY = "YOUR_QQ_APP_ID"
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Share request codes answered by the Tencent SDK
		if (requestCode == 10104) Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
		if (requestCode == 10103) Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		uiListener = BaseUiListener()
		mTencent = Tencent.createInstance(QQ_APPKEY, this)
		val bundle = intent.extras
		// Without extras there is nothing to share, so the activity closes without reporting any
		// status.
		if (bundle == null) {
			finish()
			return
		}
		mTencent.shareToQQ(this, bundle, uiListener)
	}

	/**
	 * Maps each outcome to a status code: complete reports 0, cancel reports 1 and error reports
	 * 2.
	 */
	inner class BaseUiListener : IUiListener {
		override fun onComplete(o: Any) {
			ShareResultCall.call?.reportStatus(0)
			finish()
		}

		override fun onError(uiError: UiError) {
			ShareResultCall.call?.reportStatus(2)
			finish()
		}

		override fun onCancel() {
			ShareResultCall.call?.reportStatus(1)
			finish()
		}

		/**
		 * Constructing a ShareResultCall registers it as call, so the callbacks above have a
		 * receiver when none was set.
		 */
		init {
			if (ShareResultCall.call == null) {
				ShareResultCall()
			}
		}
	}
}
