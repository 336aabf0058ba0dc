/*
 * Holds one crash event; toString renders name, type, time and content as labelled lines joined by
 * "\n", while reportId is left out of the text.
 */
package org.tormevel.track.database.dto;

public class TrackCrashLog {
	public String reportId;
	public String eventName;
	public String eventType = "1001";
	public String eventTime = "0";
	public String eventContent = "";

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("事件名称：");
		sb.append(eventName);
		sb.append("\n");
		sb.append("事件类型：");
		sb.append(eventType);
		sb.append("\n");
		sb.append("发生时间：");
		sb.append(eventTime);
		sb.append("\n");
		sb.append("事件日志：");
		sb.append(eventContent);
		return sb.toString();
	}
}
