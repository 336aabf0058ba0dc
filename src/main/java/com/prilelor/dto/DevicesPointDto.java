/*
 * Carries one device location record and makes it Parcelable so it can be written into and rebuilt
 * from a Parcel. The record holds identity, timestamps, device counts by state, place names with
 * their ids, and per-type totals. writeToParcel emits each field in one fixed sequence. The Parcel
 * constructor, reached through CREATOR, consumes the fields in that same sequence and finishes
 * with the nested DeviceTypeCountBean list, which follows the same scheme.
 */
package com.prilelor.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DevicesPointDto extends Dto implements Parcelable {

    public int id;
    public String name;
    public int status;
    public int sort;
    public long createTime;
    public long modifyTime;
    public int number;
    public int freeNumber;
    public int onlineNumber;
    public int offlineNumber;
    public int faultNumber;
    public String distance;
    public String showName;
    public String province;
    public int provinceId;
    public String city;
    public int cityId;
    public int schoolId;
    public String school;
    public String building;
    public String floor;

    /**
     * Per-type totals, parcelled after every scalar field through the nested bean's own CREATOR.
     */
    public List<DeviceTypeCountBean> deviceTypeCount;

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so adding, removing or reordering a field on only one side shifts every later read and
     * yields wrong values or a read error.
     */
    protected DevicesPointDto(Parcel in) {
        id = in.readInt();
        name = in.readString();
        status = in.readInt();
        sort = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
        number = in.readInt();
        freeNumber = in.readInt();
        onlineNumber = in.readInt();
        offlineNumber = in.readInt();
        faultNumber = in.readInt();
        distance = in.readString();
        showName = in.readString();
        province = in.readString();
        provinceId = in.readInt();
        city = in.readString();
        cityId = in.readInt();
        schoolId = in.readInt();
        school = in.readString();
        building = in.readString();
        floor = in.readString();
        // readTypedList fills a list supplied by the caller, so a fresh ArrayList is created first
        // and then stored in the field.
        ArrayList<DeviceTypeCountBean> bs = new ArrayList<>();
        in.readTypedList(bs,DeviceTypeCountBean.CREATOR);
        deviceTypeCount = bs;
    }

    /**
     * Required by the Parcelable contract: the platform calls createFromParcel to rebuild an
     * instance and newArray to allocate typed arrays of the given size.
     */
    public static final Creator<DevicesPointDto> CREATOR = new Creator<DevicesPointDto>() {
        @Override
        public DevicesPointDto createFromParcel(Parcel in) {
            return new DevicesPointDto(in);
        }

        @Override
        public DevicesPointDto[] newArray(int size) {
            return new DevicesPointDto[size];
        }
    };

    /**
     * 0 declares that the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of the Parcel constructor, so change both together;
     * the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(status);
        parcel.writeInt(sort);
        parcel.writeLong(createTime);
        parcel.writeLong(modifyTime);
        parcel.writeInt(number);
        parcel.writeInt(freeNumber);
        parcel.writeInt(onlineNumber);
        parcel.writeInt(offlineNumber);
        parcel.writeInt(faultNumber);
        parcel.writeString(distance);
        parcel.writeString(showName);
        parcel.writeString(province);
        parcel.writeInt(provinceId);
        parcel.writeString(city);
        parcel.writeInt(cityId);
        parcel.writeInt(schoolId);
        parcel.writeString(school);
        parcel.writeString(building);
        parcel.writeString(floor);
        // Written last, so the constructor must also read it last; each element goes through
        // DeviceTypeCountBean.writeToParcel.
        parcel.writeTypedList(deviceTypeCount);
    }

    /**
     * One device type with its display name and count, parcelled as int, string, int in that order
     * on both sides.
     */
    public static class DeviceTypeCountBean implements Parcelable{

        public int deviceType;
        public String deviceName;
        public int sum;


        protected DeviceTypeCountBean(Parcel in) {
            deviceType = in.readInt();
            deviceName = in.readString();
            sum = in.readInt();
        }

        public static final Creator<DeviceTypeCountBean> CREATOR = new Creator<DeviceTypeCountBean>() {
            @Override
            public DeviceTypeCountBean createFromParcel(Parcel in) {
                return new DeviceTypeCountBean(in);
            }

            @Override
            public DeviceTypeCountBean[] newArray(int size) {
                return new DeviceTypeCountBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(deviceType);
            parcel.writeString(deviceName);
            parcel.writeInt(sum);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
