package org.tormevel.track.database.bean;

import org.tormevel.base.database.BaseBean;

/**
 * The stored device and app header that goes with every track report (TrackReportDto and
 * TrackCrashDto copy it into their TrackReportHeader). The defaults are those of TrackReportHeader.
 */
public class TrackReportHeaderBean extends BaseBean {
    private String appkey = "";
    private String appName;
    private String packageName;
    private String appVersion = "";
    private String appVersionCode = "0";
    private String udid = "";
    private String deviceId = "";
    private String osName = "";
    private String osVersion = "";
    private String deviceManufacturer = "";
    private String deviceModel = "";
    private String screen = "";
    private String simCardId = "";
    private String mobile = "";
    private String sdkInt = "0";
    private String networkType;
    private String lng = "";
    private String lat = "";
    private String mac;
    private String uuid = "";
    private String channelId;
    private String userId = "0";

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getSimCardId() {
        return simCardId;
    }

    public void setSimCardId(String simCardId) {
        this.simCardId = simCardId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSdkInt() {
        return sdkInt;
    }

    public void setSdkInt(String sdkInt) {
        this.sdkInt = sdkInt;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppKey：").append(appkey).append("\n");
        sb.append("应用名称：").append(appName).append("\n");
        sb.append("应用包名：").append(packageName).append("\n");
        sb.append("应用版本：").append(appVersion).append("\n");
        sb.append("应用版本号：").append(appVersionCode).append("\n");
        sb.append("UDID：").append(udid).append("\n");
        sb.append("设备ID：").append(deviceId).append("\n");
        sb.append("系统名称：").append(osName).append("\n");
        sb.append("固件版本：").append(osVersion).append("\n");
        sb.append("生产厂商：").append(deviceManufacturer).append("\n");
        sb.append("机型：").append(deviceModel).append("\n");
        sb.append("屏幕分辨率：").append(screen).append("\n");
        sb.append("SD卡ID：").append(simCardId).append("\n");
        sb.append("手机号：").append(mobile).append("\n");
        sb.append("SDK版本号：").append(sdkInt).append("\n");
        sb.append("网络类型：").append(networkType).append("\n");
        sb.append("经度：").append(lng).append("\n");
        sb.append("纬度：").append(lat).append("\n");
        sb.append("MAC地址：").append(mac).append("\n");
        sb.append("UUID：").append(uuid).append("\n");
        sb.append("渠道Id：").append(channelId).append("\n");
        sb.append("用户ID：").append(userId);
        return sb.toString();
    }
}
