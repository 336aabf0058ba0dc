/*
 * Carries the app, device and user details that TrackReportDto and TrackCrashDto fill from a
 * header bean; most fields start as "" or "0" so an unset field still holds a value, and toString
 * lists every field on its own labelled line.
 */
package org.tormevel.track.database.dto;

public class TrackReportHeader {
	public String appkey = "";
	/**
	 * appName, packageName, networkType, mac and channelId start as null, and StringBuilder.append
	 * writes a null String as "null".
	 */
	public String appName;
	public String packageName;
	public String appVersion = "";
	/**
	 * Number-like values such as appVersionCode, sdkInt and userId are still Strings, each
	 * defaulting to "0".
	 */
	public String appVersionCode = "0";
	public String udid = "";
	public String deviceId = "";
	public String osName = "";
	public String osVersion = "";
	public String deviceManufacturer = "";
	public String deviceModel = "";
	public String screen = "";
	public String simCardId = "";
	public String mobile = "";
	public String sdkInt = "0";
	public String networkType;
	public String lng = "";
	public String lat = "";
	public String mac;
	public String uuid = "";
	public String channelId;
	public String userId = "0";

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AppKey：");
		sb.append(appkey);
		sb.append("\n");
		sb.append("应用名称：");
		sb.append(appName);
		sb.append("\n");
		sb.append("应用包名：");
		sb.append(packageName);
		sb.append("\n");
		sb.append("应用版本：");
		sb.append(appVersion);
		sb.append("\n");
		sb.append("应用版本号：");
		sb.append(appVersionCode);
		sb.append("\n");
		sb.append("UDID：");
		sb.append(udid);
		sb.append("\n");
		sb.append("设备ID：");
		sb.append(deviceId);
		sb.append("\n");
		sb.append("系统名称：");
		sb.append(osName);
		sb.append("\n");
		sb.append("固件版本：");
		sb.append(osVersion);
		sb.append("\n");
		sb.append("生产厂商：");
		sb.append(deviceManufacturer);
		sb.append("\n");
		sb.append("机型：");
		sb.append(deviceModel);
		sb.append("\n");
		sb.append("屏幕分辨率：");
		sb.append(screen);
		sb.append("\n");
		sb.append("SD卡ID：");
		sb.append(simCardId);
		sb.append("\n");
		sb.append("手机号：");
		sb.append(mobile);
		sb.append("\n");
		sb.append("SDK版本号：");
		sb.append(sdkInt);
		sb.append("\n");
		sb.append("网络类型：");
		sb.append(networkType);
		sb.append("\n");
		sb.append("纬度：");
		sb.append(lng);
		sb.append("\n");
		sb.append("经度：");
		sb.append(lat);
		sb.append("\n");
		sb.append("MAC地址：");
		sb.append(mac);
		sb.append("\n");
		sb.append("UUID：");
		sb.append(uuid);
		sb.append("\n");
		sb.append("渠道Id：");
		sb.append(channelId);
		sb.append("\n");
		sb.append("用户ID：");
		sb.append(userId);
		return sb.toString();
	}
}
