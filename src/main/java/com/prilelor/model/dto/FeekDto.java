/*
 * Carries one comment with its sender, receiver, school, counters, attached images and replies,
 * and makes it Parcelable together with its two nested types. Each type writes and reads its
 * fields in one fixed order with matching Parcel methods, because the parcel keeps no field names.
 * The outer type writes images and replies as typed lists and reads them back through the nested
 * CREATOR objects. Those creators must therefore stay in step with the nested writeToParcel
 * methods.
 */
package com.prilelor.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FeekDto extends Dto implements Parcelable {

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
    /**
     * Declared as ArrayList because createTypedArrayList returns an ArrayList, which the Parcel
     * constructor assigns directly.
     */
    public ArrayList<ImagesBean> images;
    public ArrayList<ReplysBean> replys;



    /**
     * One image attached to a comment. Its five fields travel in the order id, commenId, url,
     * createTime, status.
     */
    public static class ImagesBean implements Parcelable {

        public int id;
        public int commenId;
        public String url;
        public long createTime;
        public int status;


        /**
         * Empty constructor for creating an instance without a parcel.
         */
        public ImagesBean() {
        }

        public ImagesBean(Parcel in) {
            id = in.readInt();
            commenId = in.readInt();
            url = in.readString();
            createTime = in.readLong();
            status = in.readInt();
        }

        public static final Creator<ImagesBean> CREATOR = new Creator<ImagesBean>() {
            @Override
            public ImagesBean createFromParcel(Parcel in) {
                return new ImagesBean(in);
            }

            @Override
            public ImagesBean[] newArray(int size) {
                return new ImagesBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(commenId);
            dest.writeString(url);
            dest.writeLong(createTime);
            dest.writeInt(status);
        }
    }

    /**
     * One reply, with the same scalar fields as the outer comment, written to the parcel in the
     * same order.
     */
    public static class ReplysBean implements Parcelable {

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
        /**
         * Parcelled as a string list, written with writeStringList and read with
         * createStringArrayList.
         */
        public List<String> images;
        public List<Object> replys;


        public ReplysBean() {
        }

        public ReplysBean(Parcel in) {
            id = in.readInt();
            sendId = in.readInt();
            sendPortrait = in.readString();
            sendAccountName = in.readString();
            schoolName = in.readString();
            receiveId = in.readInt();
            receivePortrait = in.readString();
            receiveAccountName = in.readString();
            createTime = in.readLong();
            content = in.readString();
            goodCount = in.readInt();
            replyCount = in.readInt();
            parentId = in.readInt();
            isGood = in.readInt();
            // createStringArrayList returns null when a null list was written, so images may be
            // null after reading.
            images = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(sendId);
            dest.writeString(sendPortrait);
            dest.writeString(sendAccountName);
            dest.writeString(schoolName);
            dest.writeInt(receiveId);
            dest.writeString(receivePortrait);
            dest.writeString(receiveAccountName);
            dest.writeLong(createTime);
            dest.writeString(content);
            dest.writeInt(goodCount);
            dest.writeInt(replyCount);
            dest.writeInt(parentId);
            dest.writeInt(isGood);
            dest.writeStringList(images);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ReplysBean> CREATOR = new Creator<ReplysBean>() {
            @Override
            public ReplysBean createFromParcel(Parcel in) {
                return new ReplysBean(in);
            }

            @Override
            public ReplysBean[] newArray(int size) {
                return new ReplysBean[size];
            }
        };
    }

    /**
     * The field order here must equal the read order in the Parcel constructor below. Images are
     * written before replies, each as a length-prefixed typed list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sendId);
        dest.writeString(sendPortrait);
        dest.writeString(sendAccountName);
        dest.writeString(schoolName);
        dest.writeInt(receiveId);
        dest.writeString(receivePortrait);
        dest.writeString(receiveAccountName);
        dest.writeLong(createTime);
        dest.writeString(content);
        dest.writeInt(goodCount);
        dest.writeInt(replyCount);
        dest.writeInt(parentId);
        dest.writeInt(isGood);
        // Each image is written by ImagesBean.writeToParcel. A null list is written as a marker
        // that createTypedArrayList turns back into null.
        dest.writeTypedList(images);
        dest.writeTypedList(replys);
    }

    public FeekDto() {
    }

    /**
     * Mirrors writeToParcel: fourteen scalar reads, then images, then replies, each list rebuilt
     * through the matching nested CREATOR.
     */
    public FeekDto(Parcel in) {
        id = in.readInt();
        sendId = in.readInt();
        sendPortrait = in.readString();
        sendAccountName = in.readString();
        schoolName = in.readString();
        receiveId = in.readInt();
        receivePortrait = in.readString();
        receiveAccountName = in.readString();
        createTime = in.readLong();
        content = in.readString();
        goodCount = in.readInt();
        replyCount = in.readInt();
        parentId = in.readInt();
        isGood = in.readInt();
        images = in.createTypedArrayList(ImagesBean.CREATOR);
        replys = in.createTypedArrayList(ReplysBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Framework entry point for rebuilding a FeekDto and arrays of it.
     */
    public static final Creator<FeekDto> CREATOR = new Creator<FeekDto>() {
        @Override
        public FeekDto createFromParcel(Parcel in) {
            return new FeekDto(in);
        }

        @Override
        public FeekDto[] newArray(int size) {
            return new FeekDto[size];
        }
    };
}
