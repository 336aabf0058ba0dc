/*
 * Public-field data holder with key, package, OS version, version code and channel, all strings.
 */
package org.tormevel.track.database.bean;

public class UpgradeSendBean {
    public String appkey;
    public String packageName;
    public String osVersion;
    public String versionCode;
    public String channel;
}
