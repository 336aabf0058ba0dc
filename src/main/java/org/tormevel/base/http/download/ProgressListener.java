package org.tormevel.base.http.download;

/**
 * Download progress: bytes done so far, the total they count towards, and whether the work is
 * finished.
 */
public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
