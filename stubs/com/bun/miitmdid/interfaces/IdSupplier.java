/*
 * Stand-in for com.bun.miitmdid.interfaces.IdSupplier of the MSA OAID SDK (shipped only as a vendor file
 * AAR, not served by any registry). Only the members the app uses.
 */
package com.bun.miitmdid.interfaces;

/** The identifiers handed out by the device-id service. */
public interface IdSupplier {
    /** The open anonymous device id, or null/empty when there is none. */
    String getOAID();

    /** The application anonymous device id, or null/empty when there is none. */
    String getAAID();
}
