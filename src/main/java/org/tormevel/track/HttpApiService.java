package org.tormevel.track;

import java.util.Map;

import org.tormevel.base.http.HttpResult;
import org.tormevel.track.database.bean.UpgradeReceiveBean;
import org.tormevel.track.database.bean.UpgradeSendBean;
import org.tormevel.track.database.dto.TrackCrashDto;
import org.tormevel.track.database.dto.TrackReportDto;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The track library's own server calls, relative to TrackApplication.getBaseHostURl() (which ends
 * in "/api/v1/"). They are reached by name through HttpUtils.executeService.
 */
public interface HttpApiService {

    /**
     * Asks whether a newer version of the app exists: "1000" with the version, "204" when the
     * installed one is the newest.
     */
    @POST("app/upgrade")
    Observable<HttpResult<UpgradeReceiveBean>> upgrade(@Body UpgradeSendBean upgradeSendBean);

    /**
     * Sends the stored behaviour events with the device header.
     */
    @POST("track/report")
    Observable<HttpResult<Object>> reportTrack(@HeaderMap Map<String, String> headers, @Body TrackReportDto reportDto);

    /**
     * Sends the stored crash logs with the device header.
     */
    @POST("track/crash")
    Observable<HttpResult<Object>> reportCrash(@HeaderMap Map<String, String> headers, @Body TrackCrashDto crashDto);
}
