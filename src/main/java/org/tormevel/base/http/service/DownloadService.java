package org.tormevel.base.http.service;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Fetches a file from an absolute URL. The body is read whole before it is handed on (no
 * streaming), which is the first half of the progress that ProgressInterceptor reports.
 */
public interface DownloadService {
    @GET
    Observable<ResponseBody> download(@Url String url);
}
