/*
 * Record of one crash-log event, built by generateEventBean with the current time and logged
 * through its toString text. Gson, when set to require @Expose, serialises only the marked fields,
 * so reportId stays out of the output.
 */
package org.tormevel.track.database.bean;

import com.google.gson.annotations.Expose;

import org.tormevel.base.database.BaseBean;
import org.tormevel.base.utils.Logger;

public class TrackCrashLogBean extends BaseBean {
    private String reportId;
    @Expose
    private String eventContent;
    @Expose
    private String eventType;
    @Expose
    private String eventTime;
    @Expose
    private String eventName;

    /**
     * New records default to type "1005", time "0" and empty content; eventName stays null until
     * it is set.
     */
    public TrackCrashLogBean() {
        eventContent = "";
        eventType = "1005";
        eventTime = "0";
    }

    /**
     * 外部调用产生一个事件对象
     */
    public static TrackCrashLogBean generateEventBean(String eventName, String eventLog) {
        Logger.d("触发事件：");
        TrackCrashLogBean crashLogBean = new TrackCrashLogBean();
        crashLogBean.setEventContent(eventLog);
        // The time is stored as the decimal text of epoch milliseconds, so it sorts correctly only
        // while all values have the same number of digits.
        crashLogBean.setEventTime(System.currentTimeMillis() + "");
        crashLogBean.setEventName(eventName);
        Logger.d(crashLogBean.toString());
        return crashLogBean;
    }

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    @Override
    public String toString() {
        // Unset fields appear as "null" in this text, for example a record created without a name.
        StringBuffer buffer = new StringBuffer();
        buffer.append("事件名称：").append(eventName).append("\n");
        buffer.append("事件类型：").append(eventType).append("\n");
        buffer.append("发生时间：").append(eventTime).append("\n");
        buffer.append("事件日志：").append(eventContent);
        return buffer.toString();
    }
}
