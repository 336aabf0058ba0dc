/*
 * Carries one device location's counts, place names and per-type device tallies, and moves it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must visit
 * the same fields in the same order, with matching read and write methods, because a parcel stores
 * only values and no names. The nested bean follows the same rule for its three fields. The
 * CREATOR objects let the framework rebuild both types.
 */
package com.prilelor.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DevicesPointDto extends Dto implements Parcelable{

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

    public List<DeviceTypeCountBean> deviceTypeCount;



    /**
     * One entry of the per-type tally. Its fields are read back in the order deviceType,
     * deviceName, sum, which matches writeToParcel.
     */
    public static class DeviceTypeCountBean implements Parcelable {
        public int deviceType;
        public String deviceName;
        public int sum;


        public DeviceTypeCountBean(Parcel in) {
            deviceType = in.readInt();
            deviceName = in.readString();
            sum = in.readInt();
        }



        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(deviceType);
            dest.writeString(deviceName);
            dest.writeInt(sum);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by readTypedList in the outer Parcel constructor to rebuild each entry.
         */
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
    }



    /**
     * Reads fields in exactly the order writeToParcel wrote them. Swapping two reads of the same
     * kind would silently put values in the wrong fields, and reading a long where an int was
     * written would shift every later field.
     */
    public DevicesPointDto(Parcel in) {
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
        // The list is freshly allocated before it is filled, so deviceTypeCount is never null
        // after unparceling.
        List<DeviceTypeCountBean> deviceTypeCountBeanList = new ArrayList<>();
        in.readTypedList(deviceTypeCountBeanList,DeviceTypeCountBean.CREATOR);
        deviceTypeCount = deviceTypeCountBeanList;
    }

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
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(sort);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeInt(number);
        dest.writeInt(freeNumber);
        dest.writeInt(onlineNumber);
        dest.writeInt(offlineNumber);
        dest.writeInt(faultNumber);
        dest.writeString(distance);
        dest.writeString(showName);
        dest.writeString(province);
        dest.writeInt(provinceId);
        dest.writeString(city);
        dest.writeInt(cityId);
        dest.writeInt(schoolId);
        dest.writeString(school);
        dest.writeString(building);
        dest.writeString(floor);
        // Written last so it matches the final read in the Parcel constructor.
        dest.writeTypedList(deviceTypeCount);
    }
}
