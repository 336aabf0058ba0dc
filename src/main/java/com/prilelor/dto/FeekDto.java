/*
 * Holds one feedback comment with sender and receiver details, like and reply counters, school
 * name, attached images and first-level replies. It and both nested beans implement Serializable,
 * so the whole object graph can pass through Java serialization.
 */
package com.prilelor.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class FeekDto extends Dto implements Serializable {

    public int id;
    public int parentId;
    public String sendPortrait;
    public int sendId;
    public String sendAccountName;
    public int receiveId;
    public String receiveAccountName;
    public String receivePortrait;
    public long createTime;
    public String content;
    public int isGood;
    public int goodCount;
    public int replyCount;
    public String schoolName;
    /**
     * Both lists are declared as ArrayList, which is itself Serializable, so these field types do
     * not block serialization.
     */
    public ArrayList<ImagesBean> images;
    public ArrayList<ReplysBean> replys;

    public static class ImagesBean implements Serializable{

        public int id;
        public int commenId;
        public int status;
        public String url;
        public long createTime;

    }

    public static class ReplysBean implements Serializable{

        public int id;
        public int parentId;
        public String sendPortrait;
        public int sendId;
        public String sendAccountName;
        public int receiveId;
        public String receiveAccountName;
        public String receivePortrait;
        public long createTime;
        public String content;
        public int isGood;
        public int goodCount;
        public int replyCount;
        public String schoolName;
        /**
         * Typed as Object, so serialization succeeds only when the runtime values are Serializable
         * or null; any other value makes writeObject throw NotSerializableException.
         */
        public Object images;
        public Object replys;
    }
}
