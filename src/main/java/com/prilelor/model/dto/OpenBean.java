/*
 * Holds one record with its owner, school, counters, flags, times, content and failedReason, and
 * makes it Parcelable. writeToParcel and the Parcel constructor walk the same twenty-two fields in
 * one fixed order. Ints use the int methods, longs the long methods and strings the string
 * methods. CREATOR calls the Parcel constructor when the framework rebuilds an instance.
 */
package com.prilelor.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenBean implements Parcelable {

    public int id;
    public String name;
    public String realName;
    public int userId;
    public int schoolId;
    public String schoolName;
    public int teamNumber;
    public int status;
    public String icon;
    public int expert;
    public int invest;
    public int goodCount;
    public int views;
    public int commentCount;
    public long createTime;
    public long modifyTime;
    public long commitTime;
    public int recommend;
    public int isHide;
    public String content;
    public int isGood;
    public String failedReason;



    /**
     * No-argument constructor for building an instance without a parcel.
     */
    public OpenBean() {
    }


    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(realName);
        dest.writeInt(userId);
        dest.writeInt(schoolId);
        dest.writeString(schoolName);
        dest.writeInt(teamNumber);
        dest.writeInt(status);
        dest.writeString(icon);
        dest.writeInt(expert);
        dest.writeInt(invest);
        dest.writeInt(goodCount);
        dest.writeInt(views);
        dest.writeInt(commentCount);
        // The three times are written as longs, so the reader must use readLong for these same
        // three slots.
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeLong(commitTime);
        dest.writeInt(recommend);
        dest.writeInt(isHide);
        dest.writeString(content);
        dest.writeInt(isGood);
        dest.writeString(failedReason);
    }
    public OpenBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        realName = in.readString();
        userId = in.readInt();
        schoolId = in.readInt();
        schoolName = in.readString();
        teamNumber = in.readInt();
        status = in.readInt();
        icon = in.readString();
        expert = in.readInt();
        invest = in.readInt();
        goodCount = in.readInt();
        views = in.readInt();
        commentCount = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
        commitTime = in.readLong();
        recommend = in.readInt();
        isHide = in.readInt();
        content = in.readString();
        isGood = in.readInt();
        failedReason = in.readString();
    }

    public static final Creator<OpenBean> CREATOR = new Creator<OpenBean>() {
        @Override
        public OpenBean createFromParcel(Parcel in) {
            return new OpenBean(in);
        }

        @Override
        public OpenBean[] newArray(int size) {
            return new OpenBean[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
