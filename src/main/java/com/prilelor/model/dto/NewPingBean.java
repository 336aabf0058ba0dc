/*
 * Plain holder of one comment's author, counters, text and ids, with replies reusing
 * FeekDto.ReplysBean.
 */
package com.prilelor.model.dto;

import java.util.List;

public class NewPingBean {
    public List<FeekDto.ReplysBean> comments;
    public int goodCount;
    public int replyCount;
    public String userPortrait;
    public String userAccountName="";
    public String schoolName;
    public long createTime;
    public String content;
    public int userId;
    public int parentId;
    public int isGood;
    public int id;
    public int newsId;
}
