/*
 * Holds the last known position and city in static fields. startUpdates registers one shared
 * listener with each enabled provider, at least 5000 ms and 10 m apart, with callbacks on the main
 * looper. Each fix sets latitude, longitude and ready, then a new thread looks up the city with
 * the Geocoder. stopUpdates removes the listener, and the getters return whatever the last fix
 * left.
 */
package com.prilelor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import org.tormevel.base.BaseApplication;

public class LocationUtil {
    public static String city;// 城市名

    public static double latitude;// 纬度

    public static double longitude;// 经度

    /**
     * Set by the first fix, together with latitude and longitude.
     */
    public static boolean ready = false;

    private static Context appContext;

    private static LocationManager manager;

    private static Geocoder geocoder;

    /**
     * One listener serves all providers, so a single removeUpdates call ends every registration.
     */
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            ready = true;
            // Geocoder may block on the network, so the city is looked up off the main thread.
            new Thread(() -> {
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // If no address or locality comes back, the city keeps its previous value.
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                        // The city is set after the coordinates, so getCity can still return the
                        // old city, or null, after isReady turns true.
                        setCity(addresses.get(0).getLocality());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void init(Context context) {
        // The application context is kept, so this static field does not hold on to a caller's
        // activity.
        appContext = context.getApplicationContext();
        manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(appContext, Locale.getDefault());
    }

    /**
     * Asks every enabled provider for updates, while a location permission is granted. Before
     * init it takes the application.
     */
    public static void startUpdates() {
        if (manager == null) {
            init(BaseApplication.getApplication());
        }
        // Either fine or coarse permission is enough; with neither, no provider is asked.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only providers enabled at this moment are asked. A provider enabled later gets no
        // request until startUpdates runs again.
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 5000, 10, listener, Looper.getMainLooper());
        }
    }

    public static void stopUpdates() {
        if (manager != null) {
            manager.removeUpdates(listener);
        }
    }

    public static boolean isReady() {
        return ready;
    }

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
