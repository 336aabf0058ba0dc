package com.prilelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import com.prilelor.utils.LocationUtil;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import org.robolectric.RuntimeEnvironment;

/** The phone's location as a device gives it, through Robolectric's location and geocoder shadows. */
public final class Device {
    private Device() {}

    /** Location granted (on an earlier start), GPS on, LocationUtil set up, and its geocoder naming this city for any fix. */
    public static LocationManager gpsIn(String city) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationUtil.init(app);
        Field geocoder = LocationUtil.class.getDeclaredField("geocoder");   // Robolectric's answers are per geocoder
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        shadowOf((Geocoder) geocoder.get(null)).setFromLocation(Collections.singletonList(address));
        return lm;
    }

    /** A GPS fix at this place. */
    public static Location fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }
}
