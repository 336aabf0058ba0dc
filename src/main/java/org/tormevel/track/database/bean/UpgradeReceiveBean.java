/*
 * Public-field data holder for a version: key, version code and name, file URL and size,
 * description, level and package.
 */
package org.tormevel.track.database.bean;

public class UpgradeReceiveBean {
    public String appkey;
    public int versionCode;
    public String versionName;
    public String fileUrl;
    public String description;
    public int level;
    public int fileSize;
    public String packageName;
}
