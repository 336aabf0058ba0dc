/*
 * Holds one shared instance whose methods return the app id and secret as fixed strings written in
 * the code.
 */
package com.prilelor.utils.app;

import org.jetbrains.annotations.Contract;

public class Apkey {
    public static Apkey apkey = new Apkey();
    @Contract(pure = true)
    public static Apkey getApkey() {
        return apkey;
    }
    public String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }
    public String getAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }
}
