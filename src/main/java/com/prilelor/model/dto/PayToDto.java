/*
 * Carries the order and payment fields between components as a Parcelable: six strings followed by
 * payType as an int.
 */
package com.prilelor.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class PayToDto implements Parcelable {
    public String orderNo;
    public String appId;
    public String orderId;
    public String spend;
    public String paySubject;
    public String payBody;

    /**
     * 支付类型
     */
    public int payType;

    /**
     * Empty constructor. Strings stay null and payType stays zero until set.
     */
    public PayToDto() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings before the int. The Parcel constructor must read them in this order,
     * since the parcel stores values only.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderNo);
        dest.writeString(this.appId);
        dest.writeString(this.orderId);
        dest.writeString(this.spend);
        dest.writeString(this.paySubject);
        dest.writeString(this.payBody);
        dest.writeInt(this.payType);
    }

    public PayToDto(Parcel in) {
        this.orderNo = in.readString();
        this.appId = in.readString();
        this.orderId = in.readString();
        this.spend = in.readString();
        this.paySubject = in.readString();
        this.payBody = in.readString();
        this.payType = in.readInt();
    }

    /**
     * Used by the framework to rebuild a PayToDto through the Parcel constructor.
     */
    public static final Creator<PayToDto> CREATOR = new Creator<PayToDto>() {
        @Override
        public PayToDto createFromParcel(Parcel source) {
            return new PayToDto(source);
        }

        @Override
        public PayToDto[] newArray(int size) {
            return new PayToDto[size];
        }
    };
}
