package com.prilelor.utils;

import android.content.Context;

public class LocationUtil {
    public static String city;// 城市名

    public static double latitude;// 纬度

    public static double longitude;// 经度

    /**
     * Nothing here sets ready, latitude or longitude, so they stay false and 0.0 unless assigned
     * directly.
     */
    public static boolean ready = false;

    public static void init(Context context) {
    }

    public static void startUpdates() {

    }

    public static void stopUpdates() {

    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Null until setCity is called.
     */
    public static String getCity() {
        return city;
    }

    public static void setCity(String nowCity) {
        city = nowCity;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }
}
