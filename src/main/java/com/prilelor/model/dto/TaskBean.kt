/*
 * Holds one task entry and lets it move between Android components as a Parcelable. writeToParcel
 * flattens the fields into a Parcel in a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. The two lists must therefore be edited
 * together, or values land in the wrong fields.
 */
package com.prilelor.model.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * 任务信息
 */

class TaskBean : Dto, Parcelable {
    var id: String? = null                  //id
    var redirectAddress: String = ""     //跳转地址，跳转类型=2时，终端需要对跳转地址进行判断，进行跳转。
    var icon: String? = null               //图标
    var redirectType: Int = 0           //跳转类型。 0任务详情1h5页面，2native页面
    var name: String? = null               //任务名称
    var type: String? = null               //任务类型。 0省通信。1省利农。 2其他
    var status: String? = null             //任务状态，0无活动当前活动未开始。1：活动中：2：活动已结束
    var image: String? = null               //图片地址，多个用英文逗号分隔
    var createTime: Long = 0       //创建时间
    var modifyTime: Long = 0      //修改时间
    var category: String? = null       //分类
    var size: String? = null              //大小(M)
    var downloadUrl: String? = null         //下载链接
    var reward: String? = null              //奖励，单位元
    var sort: String? = null                //排序，数字越大，排序越前。
    var desp: String? = null                //描述
    var userStatus: String? = null      //用户对任务的状态 0:未开始 1:进行中 2:已完成
    var taskType: Int = 0           //任务类型：0:新手任务 1:推广赚 2:拉友赚 3:连里赚

    override fun describeContents() = 0

    /**
     * Every write is skipped when dest is null, so nothing is stored in that case. The sequence
     * here fixes the layout the constructor reads.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(redirectAddress)
        dest?.writeInt(redirectType)
        dest?.writeString(name)
        dest?.writeString(type)
        dest?.writeString(status)
        // icon comes after status rather than in declaration order. Reading must mirror this
        // position, otherwise every later string is read into the wrong field.
        dest?.writeString(icon)
        dest?.writeString(image)
        dest?.writeString(category)
        dest?.writeString(size)
        dest?.writeString(downloadUrl)
        dest?.writeString(reward)
        dest?.writeString(sort)
        dest?.writeString(desp)
        dest?.writeString(userStatus)
        dest?.writeInt(taskType)
        // The two timestamps are declared near the top but written last, after taskType.
        dest?.writeLong(createTime)
        dest?.writeLong(modifyTime)
    }

    // Reads fields in the same order writeToParcel writes them
    constructor(source: Parcel) {
        id = source.readString()
        // readString can return null, but redirectAddress is non-null, so a null falls back to an
        // empty string.
        redirectAddress = source.readString()?:""
        redirectType = source.readInt()
        name = source.readString()
        type = source.readString()
        status = source.readString()
        icon = source.readString()
        image = source.readString()
        category = source.readString()
        size = source.readString()
        downloadUrl = source.readString()
        reward = source.readString()
        sort = source.readString()
        desp = source.readString()
        userStatus = source.readString()
        taskType = source.readInt()
        createTime = source.readLong()
        modifyTime = source.readLong()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskBean> = object : Parcelable.Creator<TaskBean> {
            override fun createFromParcel(source: Parcel): TaskBean {
                return TaskBean(source)
            }

            // Returns an array of nulls of the requested size for the caller to fill.
            override fun newArray(size: Int): Array<TaskBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
