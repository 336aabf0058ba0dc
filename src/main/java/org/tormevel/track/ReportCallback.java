package org.tormevel.track;

/**
 * Called once a report to the track server has finished, whether it was accepted or failed.
 */
public interface ReportCallback {
    void callback();
}
