package com.prilelor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prilelor.AppApplication;

import java.util.regex.Pattern;

/**
 * Common helpers: the device's connection type and carrier as the ad requests send them (ct, ca),
 * the app's name and channel, and plain checks of text.
 */
public class CommentUtils {

    /** Mainland mobile numbers: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The connection type: 0 unknown or none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 5G.
     */
    public static int getCT() {
        ConnectivityManager cm = (ConnectivityManager) AppApplication.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return 4;
            case 20: // NR
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The carrier of the SIM, from its MCC+MNC: 1 China Mobile, 2 China Unicom, 3 China Telecom,
     * 0 unknown or no SIM.
     */
    public static int getNetOperator() {
        TelephonyManager tm = (TelephonyManager) AppApplication.INSTANCE.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return 0;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * False for null and for a value whose text is empty.
     */
    public static boolean isNotEmpty(Object value) {
        return value != null && !TextUtils.isEmpty(value.toString());
    }

    /**
     * The app's label, or the package name when it has none.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return TextUtils.isEmpty(label) ? context.getPackageName() : label.toString();
    }

    /**
     * The distribution channel, from the application meta-data "CHANNEL"; "" when it is not set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object channel = metaData == null ? null : metaData.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Whether the text is a mainland mobile number (11 digits, 13x to 19x).
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkPhone(String mobile) {
        return isMobile(mobile);
    }

    /**
     * Called as a screen is destroyed: the InputMethodManager keeps its last served views, which
     * hold the destroyed screen; the ones that belong to context are dropped so it can be freed.
     */
    public static void fixInputMethodManagerLeak(Context context) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                java.lang.reflect.Field f = android.view.inputmethod.InputMethodManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(imm);
                if (v instanceof android.view.View && ((android.view.View) v).getContext() == context) f.set(imm, null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // not on this Android version
            }
        }
    }
}
