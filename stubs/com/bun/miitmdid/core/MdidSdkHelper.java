/*
 * Stand-in for com.bun.miitmdid.core.MdidSdkHelper of the MSA OAID SDK (shipped only as a vendor file AAR,
 * not served by any registry). A plain stand-in for the device-id service: there is no such service
 * here, so no device id is given.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /** Result code: the device does not support the device-id service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Starts the lookup of the device ids. No device-id service exists here, so this answers at once
     * with {@link #INIT_ERROR_DEVICE_NOSUPPORT} and the listener is never called (as with the SDK on a
     * device without the service).
     *
     * @return a result code; {@link #INIT_ERROR_DEVICE_NOSUPPORT}
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
