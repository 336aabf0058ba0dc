/*
 * Shows device-type counts as colored tags in a FlowLayout, after merging types that share a group
 * into one tag. The init block folds the constructor data into dataList using getTypeGroup.
 * getCount reports the merged size, and getView renders dataList entries by position, so the
 * merged list, not the raw data, decides what is drawn.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.model.dto.DevicesPointDto
import com.prilelor.ui.activity.getDeviceTypeName
import com.prilelor.ui.activity.getLabelColorRes
import com.prilelor.utils.getColorById
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * @Description: 标签适配器
 */

class TagsAdapter(private val mContext: Context, data:List<DevicesPointDto.DeviceTypeCountBean>): TagAdapter<DevicesPointDto.DeviceTypeCountBean>(data) {
    private val colorArray= arrayListOf(
        (R.color.lable_shape1).getColorById(),
        (R.color.lable_shape2).getColorById(),
        (R.color.lable_shape4).getColorById(),
        (R.color.lable_shape3).getColorById(),
        (R.color.lable_shape6).getColorById(),
        (R.color.lable_shape7).getColorById()
    )
    /**
     * Holds the merged entries. Each one keeps the summed count and the deviceType of the first
     * input entry seen in its group. It is declared before init so it exists when init fills it.
     */
    private val dataList: ArrayList<DeviceTypeBean> = ArrayList()
    @SuppressLint("SetTextI18n")
    override fun getView(parent: FlowLayout, position: Int, t: DevicesPointDto.DeviceTypeCountBean): View {
        // Reads the merged entry by position. The passed t is not used.
        val deviceTypeBean = dataList[position]
        val tagNoImageView = View.inflate(parent.context, R.layout.item_tags, null)
        var ivTag:TextView = tagNoImageView.findViewById(R.id.item_tags_iv)
        var tvTag:TextView = tagNoImageView.findViewById(R.id.item_tags_tv)
        tvTag.text = deviceTypeBean.sum.toString()
        ivTag.setTextColor(getLabelColorRes(deviceTypeBean.deviceType).getColorById())
        ivTag.text = getDeviceTypeName(deviceTypeBean.deviceType)
        // Text color and background follow the same type sets as getTypeGroup. The sets 4,8,12,13
        // and 10,14,17 share colorArray[3] and lable_shape3, and unknown types get colorArray[0]
        // with lable_shape5.
        when(deviceTypeBean.deviceType){
            1->{
                tvTag.setTextColor(colorArray[0])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape1)
            }
            3,9-> {
                tvTag .setTextColor(colorArray[1])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape2)
            }
            5,7-> {
                tvTag .setTextColor(colorArray[2])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape4)
            }
            4,8,12,13 ->{
                tvTag .setTextColor(colorArray[3])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape3)
            }
            6 ->{
                tvTag .setTextColor(colorArray[5])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape6)
            }
            2,11,15,16 ->{
                tvTag .setTextColor(colorArray[4])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape7)
            }
            10,14,17 ->{
                tvTag .setTextColor(colorArray[3])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape3)
            }
            else->{
                tvTag .setTextColor(colorArray[0])
                tagNoImageView.setBackgroundResource(R.drawable.lable_shape5)
            }
        }
        return tagNoImageView
    }


    init {
        // For example, (type 3, sum 2), (type 9, sum 4), (type 1, sum 1) gives [(3, 6), (1, 1)].
        // Tag order follows the first appearance of each group.
        for ( bean in data){
            var add=true
            for (deviceTypeBean in dataList){
                if (getTypeGroup(deviceTypeBean.deviceType)==getTypeGroup(bean.deviceType)) {
                    // The sum is added into the new DeviceTypeBean, so the input beans keep their
                    // own sums.
                    deviceTypeBean.sum=deviceTypeBean.sum+bean.sum
                    add=false
                    break
                }
            }
            if(add) dataList.add(DeviceTypeBean(bean.sum,bean.deviceType))
        }
    }
    fun getTypeGroup(type:Int):Int{
        // Only whether two returned numbers are equal matters. Every unlisted type returns 0, so
        // all unlisted types merge into one tag.
        return when(type){
            3,9->5
            5,7->3
            4,8,12,13->4
            1->1
            6->6
            2,11,15,16->2
            10,14,17->7
            else->0
        }
    }

    override fun getCount(): Int {
        return dataList.size
    }

    inner class DeviceTypeBean(var sum:Int, var deviceType: Int)
}
