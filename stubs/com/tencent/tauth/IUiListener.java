/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK (com.tencent.tauth:qqopensdk, not served by
 * any registry). Only the members the app uses: the outcome of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
