/*
 * Plain comment holder whose replys list holds the same type, so replies nest into a tree. The
 * images field is typed Object.
 */
package com.prilelor.model.dto;

import java.util.List;

public class OpenCammond {

    public int id;
    public int sendId;
    public String sendPortrait;
    public String sendAccountName;
    public String schoolName;
    public int receiveId;
    public String receivePortrait;
    public String receiveAccountName;
    public long createTime;
    public String content;
    public int goodCount;
    public int replyCount;
    public int parentId;
    public int isGood;
    public Object images;
    public List<OpenCammond> replys;


}
