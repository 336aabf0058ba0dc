package org.tormevel.track;

import org.tormevel.base.http.HttpUtils;

/**
 * The one HttpUtils of the track library, made on first use for the host that
 * TrackApplication.getBaseHostURl() names, so the application must be running by then.
 */
public class HttpUtilsHolder {
    private static HttpUtils sHttpUtils;

    private HttpUtilsHolder() {
    }

    public static synchronized HttpUtils getHttpUtils() {
        if (sHttpUtils == null) {
            sHttpUtils = new HttpUtils(TrackApplication.INSTANCE.getBaseHostURl());
        }
        return sHttpUtils;
    }
}
