/*
 * Stand-in for com.tencent.tauth.UiError of the QQ open SDK (com.tencent.tauth:qqopensdk, not served by
 * any registry): the error a QQ request reports.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "code: " + errorCode + ", msg: " + errorMessage + ", detail: " + errorDetail;
    }
}
