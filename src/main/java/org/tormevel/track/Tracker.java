package org.tormevel.track;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.tormevel.base.BaseApplication;
import org.tormevel.base.http.HttpResult;
import org.tormevel.base.utils.Logger;
import org.tormevel.track.database.bean.TrackCrashLogBean;
import org.tormevel.track.database.bean.TrackEventBehaviourBean;
import org.tormevel.track.database.bean.TrackReportHeaderBean;
import org.tormevel.track.database.dao.TrackCrashLogDao;
import org.tormevel.track.database.dao.TrackEventBehaviourDao;
import org.tormevel.track.database.dto.TrackCrashDto;
import org.tormevel.track.database.dto.TrackReportDto;
import org.tormevel.track.utils.EventType;

import rx.Observable;
import rx.functions.Action1;

/**
 * The event tracker. User actions (trackMethodInvoke, also reached through @TrackClick) and the
 * app's visible time (onStart/onStop of the activities) are stored as TrackEventBehaviourBean rows;
 * reportTrackData and reportCrashLog send the stored rows with the device header to the track
 * server and delete them once the server has taken them ("1000").
 */
public class Tracker {

    private static Tracker sInstance;

    private final Context mContext;
    private TrackEventBehaviourDao mEventDao;
    private TrackCrashLogDao mCrashDao;
    /**
     * Activities started and not yet stopped; the app counts as visible while it is above 0.
     */
    private int mStartedCount;
    private long mVisibleSince;

    private Tracker(Context context) {
        mContext = context;
    }

    /**
     * The one tracker, bound to the application context. A null context stands for the running
     * application.
     */
    public static synchronized Tracker getInstance(Context context) {
        if (sInstance == null) {
            Context app = context != null ? context.getApplicationContext() : BaseApplication.getApplication();
            sInstance = new Tracker(app);
        }
        return sInstance;
    }

    /**
     * Records a user action: where it happened and what it was. TrackInjectManager looks this method
     * up by name with (String, String), so both stay as they are.
     */
    public void trackMethodInvoke(String location, String eventName) {
        saveEvent(TrackEventBehaviourBean.generateEventBean(EventType.OPERATE_EVENT, location, eventName));
    }

    /**
     * An activity became visible. The first one after none records ACTIVATE.
     */
    public synchronized void onStart() {
        if (mStartedCount++ == 0) {
            mVisibleSince = System.currentTimeMillis();
            saveEvent(TrackEventBehaviourBean.generateEventBean(EventType.ACTIVATE, location()));
        }
    }

    /**
     * An activity stopped. When none is left visible, PAUSE is recorded with the visible time in
     * seconds.
     */
    public synchronized void onStop() {
        if (mStartedCount > 0 && --mStartedCount == 0) {
            int seconds = (int) ((System.currentTimeMillis() - mVisibleSince) / 1000);
            saveEvent(TrackEventBehaviourBean.generateEventBean(EventType.PAUSE, location(), EventType.PAUSE.getName(), 1, seconds));
        }
    }

    /**
     * Sends the stored events. The callback runs when the report has finished, whatever its
     * outcome, and at once when there is nothing to send.
     */
    public void reportTrackData(final ReportCallback callback) {
        final List<TrackEventBehaviourBean> events;
        try {
            events = eventDao().findAll();
        } catch (Exception e) {
            Logger.logException("read events", e);
            done(callback);
            return;
        }
        if (events.isEmpty()) {
            done(callback);
            return;
        }
        TrackReportDto dto = new TrackReportDto();
        dto.setHeader(header());
        dto.setEventList(events);
        send("reportTrack", TrackReportDto.class, dto, new Runnable() {
            @Override
            public void run() {
                eventDao().deleteAll(events);
            }
        }, callback);
    }

    /**
     * Sends the stored crash logs. The callback runs when the report has finished, whatever its
     * outcome, and at once when there is nothing to send.
     */
    public void reportCrashLog(final ReportCallback callback) {
        final List<TrackCrashLogBean> crashes;
        try {
            crashes = crashDao().findAll();
        } catch (Exception e) {
            Logger.logException("read crash logs", e);
            done(callback);
            return;
        }
        if (crashes.isEmpty()) {
            done(callback);
            return;
        }
        TrackCrashDto dto = new TrackCrashDto();
        dto.setHeader(header());
        dto.setEventList(crashes);
        send("reportCrash", TrackCrashDto.class, dto, new Runnable() {
            @Override
            public void run() {
                crashDao().deleteAll(crashes);
            }
        }, callback);
    }

    /**
     * Posts the report on the io thread and delivers there too: a crash report runs while the main
     * thread may be gone.
     */
    @SuppressWarnings("unchecked")
    private void send(String method, Class<?> dtoClass, Object dto, final Runnable onAccepted, final ReportCallback callback) {
        Observable<HttpResult<Object>> call;
        try {
            call = (Observable<HttpResult<Object>>) HttpUtilsHolder.getHttpUtils().executeServiceInIO(HttpApiService.class, method,
                    new Class[]{Map.class, dtoClass}, new Object[]{requestHeaders(), dto});
        } catch (Exception e) {
            Logger.logException("report " + method, e);
            done(callback);
            return;
        }
        call.subscribe(new Action1<HttpResult<Object>>() {
            @Override
            public void call(HttpResult<Object> result) {
                if (result != null && "1000".equals(result.code)) {
                    onAccepted.run();
                }
                done(callback);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.logException("report failed", throwable);
                done(callback);
            }
        });
    }

    private void saveEvent(TrackEventBehaviourBean bean) {
        // Tracking never stops the screen that triggers it.
        try {
            eventDao().save(bean);
        } catch (Exception e) {
            Logger.logException("save event", e);
        }
    }

    private synchronized TrackEventBehaviourDao eventDao() {
        if (mEventDao == null) {
            mEventDao = new TrackEventBehaviourDao();
        }
        return mEventDao;
    }

    private synchronized TrackCrashLogDao crashDao() {
        if (mCrashDao == null) {
            mCrashDao = new TrackCrashLogDao();
        }
        return mCrashDao;
    }

    private String location() {
        return mContext != null ? mContext.getClass().getName() : "";
    }

    private static TrackReportHeaderBean header() {
        TrackReportHeaderBean bean = TrackApplication.TRACK_REPORT_HEADER_BEAN;
        return bean != null ? bean : new TrackReportHeaderBean();
    }

    /**
     * TrackApplication.REQUEST_HEADER (content type, uuid, udid, appkey) as request headers.
     */
    private static Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        JSONObject json = TrackApplication.REQUEST_HEADER;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            headers.put(key, json.optString(key));
        }
        return headers;
    }

    private static void done(ReportCallback callback) {
        if (callback != null) {
            callback.callback();
        }
    }
}
