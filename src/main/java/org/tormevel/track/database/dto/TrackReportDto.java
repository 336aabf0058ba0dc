/*
 * Builds the report transfer object from stored beans: setHeader copies a report-header bean field
 * by field into header, and setEventList rebuilds eventList from behaviour beans. Both fields are
 * public, so callers can also read or replace them directly.
 */
package org.tormevel.track.database.dto;

import java.util.ArrayList;
import java.util.List;

import org.tormevel.track.database.bean.TrackEventBehaviourBean;
import org.tormevel.track.database.bean.TrackReportHeaderBean;

public class TrackReportDto {
	public TrackReportHeader header = new TrackReportHeader();
	public List<TrackEventBehaviour> eventList = new ArrayList<TrackEventBehaviour>();

	public void setEventList(List<TrackEventBehaviourBean> list) {
		// Clearing first means a second call replaces the earlier events instead of appending; a
		// null list throws NullPointerException.
		eventList.clear();
		for (TrackEventBehaviourBean bean : list) {
			TrackEventBehaviour eventBehaviour = new TrackEventBehaviour();
			eventBehaviour.reportId = bean.getReportId();
			eventBehaviour.eventLocation = bean.getEventLocation();
			eventBehaviour.eventType = bean.getEventType();
			eventBehaviour.eventTime = bean.getEventTime();
			eventBehaviour.eventTimes = bean.getEventTimes();
			eventBehaviour.eventDuration = bean.getEventDuration();
			eventBehaviour.eventName = bean.getEventName();
			eventList.add(eventBehaviour);
		}
	}

	/**
	 * Sets all 22 header fields, so any null getter result overwrites the TrackReportHeader
	 * default for that field.
	 */
	public void setHeader(TrackReportHeaderBean bean) {
		header.appkey = bean.getAppkey();
		header.appVersion = bean.getAppVersion();
		header.appVersionCode = bean.getAppVersionCode();
		header.udid = bean.getUdid();
		header.deviceId = bean.getDeviceId();
		header.osName = bean.getOsName();
		header.osVersion = bean.getOsVersion();
		header.deviceManufacturer = bean.getDeviceManufacturer();
		header.deviceModel = bean.getDeviceModel();
		header.screen = bean.getScreen();
		header.simCardId = bean.getSimCardId();
		header.mobile = bean.getMobile();
		header.sdkInt = bean.getSdkInt();
		header.networkType = bean.getNetworkType();
		header.lng = bean.getLng();
		header.lat = bean.getLat();
		header.mac = bean.getMac();
		header.uuid = bean.getUuid();
		header.userId = bean.getUserId();
		header.appName = bean.getAppName();
		header.packageName = bean.getPackageName();
		header.channelId = bean.getChannelId();
	}
}
