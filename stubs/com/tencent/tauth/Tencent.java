/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ open SDK (com.tencent.tauth:qqopensdk, not served by
 * any registry). Only the members the app uses. A plain stand-in for the QQ share service: there is no
 * QQ app here, so every share ends at once in onError with ERROR_NO_QQ, and no QQ result ever comes back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The error code of a request that needs the QQ app, which is not here. */
    public static final int ERROR_NO_QQ = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Shares the content described by {@code params} (QQShare keys) to QQ. Without the QQ app the
     * listener gets onError at once.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", "no QQ app to share through"));
        }
    }

    /**
     * Hands the result of a QQ activity (request codes 10103 share, 10104 share to Qzone) to the
     * listener. No QQ activity is ever started here, so there is never a result: returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
