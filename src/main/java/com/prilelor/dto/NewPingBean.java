/*
 * Plain holder for one news comment with its author, like count and reply count.
 */
package com.prilelor.dto;

public class NewPingBean {

    public int id;
    public int newsId;
    public int userId;
    public String userPortrait;
    /**
     * Starts as an empty string rather than null.
     */
    public String userAccountName="";
    public int parentId;
    public int isGood;
    public int goodCount;
    public String content;
    public int replyCount;
    public long createTime;

}
