/*
 * Stand-in for com.bun.miitmdid.interfaces.IIdentifierListener of the MSA OAID SDK (shipped only as a
 * vendor file AAR, not served by any registry). Only the member the app uses.
 */
package com.bun.miitmdid.interfaces;

/** Receives the device identifiers once the device-id service has them. */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
