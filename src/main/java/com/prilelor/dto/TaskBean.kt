/*
 * Carries one task's data and lets Android pass it between components through a Parcel.
 * writeToParcel flattens the fields into a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads that same sequence back. The two methods therefore share one positional
 * layout, with no field names or version marker in the parcel.
 */
package com.prilelor.dto

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class TaskBean : Dto, Parcelable {

    var id: String? = null

    /**
     * 跳转页面
     */

    var redirectAddress: String = ""

    /**
     * 跳转类型
     */

    var redirectType: Int = 0


    /*任务名称*/
    var name: String? = null
    var type: String? = null
    var status: String? = null
    /**
     * 任务图标
     */
    var icon: String? = null
    /**
     * 任务截图
     */
    var image: String? = null
    /**
     * These timestamps are declared here but are written and read last in the parcel, after
     * taskType.
     */
    var createTime: Long = 0
    var modifyTime: Long = 0

    /*任务分类*/
    var category: String? = null

    /*文件大小*/
    var size: String? = null

    /*下载地址*/
    var downloadUrl: String? = null

    /*任务奖励金额*/
    var reward: String? = null

    /*排序*/
    var sort: String? = null

    /*描述*/
    var desp: String? = null

    /* 用户任务状态*/
    var userStatus: String? = null
    
    /**
     * 任务類型
     */
    var taskType: Int = 0


    /**
     * Returning zero marks that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * With a null dest nothing is written. Any new field must be written here and read in the
     * constructor at the same position, or every later read gets the wrong value.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(this.id);
        dest?.writeString(this.redirectAddress)
        dest?.writeInt(this.redirectType)
        dest?.writeString(this.name);
        dest?.writeString(this.type);
        dest?.writeString(this.status);
        dest?.writeString(this.icon);
        dest?.writeString(this.image);
        dest?.writeString(this.category);
        dest?.writeString(this.size);
        dest?.writeString(this.downloadUrl);
        dest?.writeString(this.reward);
        dest?.writeString(this.sort);
        dest?.writeString(this.desp);
        dest?.writeString(this.userStatus);
        dest?.writeInt(this.taskType)
        dest?.writeLong(this.createTime)
        dest?.writeLong(this.modifyTime)
    }

    // Reads fields in the same order writeToParcel writes them
    constructor(source: Parcel) : super() {
        id = source.readString();
        redirectAddress = source.readString()
        redirectType = source.readInt()
        name = source.readString();
        type = source.readString();
        status = source.readString()
        icon = source.readString()
        image = source.readString()
        category = source.readString();
        size = source.readString();
        downloadUrl = source.readString();
        reward = source.readString();
        sort = source.readString();
        desp = source.readString();
        userStatus = source.readString();
        taskType = source.readInt()
        createTime = source.readLong();
        modifyTime = source.readLong();
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which the Android Parcelable framework
         * needs in order to find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TaskBean> = object : Parcelable.Creator<TaskBean> {

            override fun createFromParcel(source: Parcel): TaskBean = TaskBean(source)

            // Returns an array of the requested size filled with null.
            override fun newArray(size: Int): Array<TaskBean?> = arrayOfNulls(size)
        }
    }
}
