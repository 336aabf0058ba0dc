/*
 * Turns stored crash-log and report-header beans into one transfer object: setHeader copies a
 * header bean into the header field, and setEventList rebuilds eventList from crash-log beans. The
 * two setters touch separate fields, so they may be called in either order.
 */
package org.tormevel.track.database.dto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.tormevel.track.database.bean.TrackCrashLogBean;
import org.tormevel.track.database.bean.TrackReportHeaderBean;

public class TrackCrashDto {
	private TrackReportHeader header = new TrackReportHeader();

	@Expose
	private List<TrackCrashLog> eventList = new ArrayList<TrackCrashLog>();

	public void setEventList(List<TrackCrashLogBean> list) {
		// Clearing first makes each call replace the previous events rather than append; a null
		// list throws NullPointerException at the loop.
		eventList.clear();
		for (TrackCrashLogBean bean : list) {
			TrackCrashLog eventLog = new TrackCrashLog();
			eventLog.reportId = bean.getReportId();
			eventLog.eventContent = bean.getEventContent();
			eventLog.eventType = bean.getEventType();
			eventLog.eventTime = bean.getEventTime();
			eventLog.eventName = bean.getEventName();
			eventList.add(eventLog);
		}
	}

	/**
	 * Sets all 22 header fields, so a null getter result overwrites the TrackReportHeader default
	 * for that field.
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
