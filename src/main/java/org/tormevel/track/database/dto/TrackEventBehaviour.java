/*
 * Holds one user-behaviour event; toString prints location, name, type, time, count and duration
 * as labelled lines, but leaves out reportId.
 */
package org.tormevel.track.database.dto;

public class TrackEventBehaviour {
	public String reportId;
	public String eventLocation = "";
	public String eventName = "";
	public String eventType = "0";
	public String eventTimes = "0";
	/**
	 * Unlike the other fields, eventTime has no default, so toString prints "null" until it is
	 * set.
	 */
	public String eventTime;
	public String eventDuration = "0";

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("发生位置：");
		sb.append(eventLocation);
		sb.append("\n");
		sb.append("事件名称：");
		sb.append(eventName);
		sb.append("\n");
		sb.append("事件类型：");
		sb.append(eventType);
		sb.append("\n");
		sb.append("发生时间：");
		sb.append(eventTime);
		sb.append("\n");
		sb.append("发生次数：");
		sb.append(eventTimes);
		sb.append("\n");
		sb.append("事件耗时：");
		sb.append(eventDuration);
		return sb.toString();
	}
}
