/*
 * Record of one user-behaviour event holding location, type, time, count and duration, all stored
 * as strings. The three generateEventBean overloads all lead to the five-argument one. That
 * overload stamps the current time, converts the numeric inputs to text and logs the record
 * through toString. As in the crash-log record, Gson configured to require @Expose serialises only
 * the marked fields, leaving reportId out.
 */
package org.tormevel.track.database.bean;

import com.google.gson.annotations.Expose;

import org.tormevel.base.database.BaseBean;
import org.tormevel.base.utils.Logger;
import org.tormevel.track.utils.EventType;

public class TrackEventBehaviourBean extends BaseBean {
    private String reportId;
    @Expose
    private String eventLocation;
    @Expose
    private String eventType;
    @Expose
    private String eventTime;
    @Expose
    private String eventTimes;
    @Expose
    private String eventDuration;
    @Expose
    private String eventName;

    /**
     * The defaults keep every exposed field non-null except eventTime, which stays null until a
     * factory method or setter fills it.
     */
    public TrackEventBehaviourBean(){
        eventLocation="";
        eventType="0";
        eventTimes="0";
        eventDuration="0";
        eventName="";
    }

    /**
     * The name comes from the EventType itself, and count and duration are both zero; eventType
     * must not be null, because getName is called on it.
     */
    public static TrackEventBehaviourBean generateEventBean(EventType eventType,String locationName){
        return generateEventBean(eventType,locationName,eventType.getName(),0,0);
    }

    /**
     * Same as the two-argument form, but with a caller-supplied name in place of the type's name.
     */
    public static TrackEventBehaviourBean generateEventBean(EventType eventType,String locationName,String eventName){
        return generateEventBean(eventType,locationName,eventName,0,0);
    }

    /**
     * 外部调用产生一个事件对象
     * @param eventType         事件类型
     * @param locationName      事件发生位置
     * @param eventName         事件名称
     * @param eventTimes        事件发生次数
     * @param eventDuration     事件耗时
     * @return                  事件对象
     */
    public static TrackEventBehaviourBean generateEventBean(EventType eventType,String locationName,String eventName,int eventTimes,int eventDuration){
        Logger.d("触发事件：");
        TrackEventBehaviourBean eventBehaviourBean = new TrackEventBehaviourBean();
        eventBehaviourBean.setEventLocation(locationName);
        // The value from getType is turned into text by concatenation, so only its string form is
        // kept.
        eventBehaviourBean.setEventType(eventType.getType()+"");
        eventBehaviourBean.setEventTime(System.currentTimeMillis()+"");
        // Count and duration arrive as int and are stored as text, for example 2 and 150 become
        // "2" and "150".
        eventBehaviourBean.setEventTimes(eventTimes+"");
        eventBehaviourBean.setEventName(eventName);
        eventBehaviourBean.setEventDuration(eventDuration+"");
        Logger.d(eventBehaviourBean.toString());
        return eventBehaviourBean;
    }

    public String getEventDuration() {
        return eventDuration;
    }

    public void setEventDuration(String eventDuration) {
        this.eventDuration = eventDuration;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventTimes() {
        return eventTimes;
    }

    public void setEventTimes(String eventTimes) {
        this.eventTimes = eventTimes;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    @Override
    public String toString() {
        // The lines follow a fixed order: location, name, type, time, count, then duration with no
        // trailing newline.
        StringBuffer buffer = new StringBuffer();
        buffer.append("发生位置：").append(eventLocation).append("\n");
        buffer.append("事件名称：").append(eventName).append("\n");
        buffer.append("事件类型：").append(eventType).append("\n");
        buffer.append("发生时间：").append(eventTime).append("\n");
        buffer.append("发生次数：").append(eventTimes).append("\n");
        buffer.append("事件耗时：").append(eventDuration);
        return buffer.toString();
    }
}
