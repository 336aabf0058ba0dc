/*
 * Runs a QQ share from the extras the activity was started with, then finishes itself. The outcome
 * goes to the static ShareResultCall.call as 0 for complete, 1 for cancel and 2 for error.
 * onCreate hands the extras and the listener to tencent.a. onActivityResult forwards two request
 * codes back to the Tencent SDK, so the listener fires.
 */
package com.prilelor.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareActivity extends Activity {
    public static String appId="YOUR_QQ_APP_ID";
    public Tencent tencent;
    QQShareListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener=new QQShareListener();
        tencent = Tencent.createInstance(appId,QQShareActivity.this);
        Bundle data = getIntent().getExtras();
        // Without extras there is nothing to share, so the activity closes with no callback.
        if (data == null){
            finish();
            return;
        }
        tencent.a(this,data,listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }


    class QQShareListener implements IUiListener{
        public QQShareListener(){
            // Makes sure ShareResultCall.call exists before any callback uses it, since
            // ShareResultCall.call(int) sets the static field back to null.
            if (ShareResultCall.call==null)new ShareResultCall();
        }
        @Override
        public void onComplete(Object o) {
            ShareResultCall.call.call(0);
            QQShareActivity.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            ShareResultCall.call.call(2);
            QQShareActivity.this.finish();
        }

        @Override
        public void onCancel() {
            ShareResultCall.call.call(1);
            QQShareActivity.this.finish();
        }
    }

}
