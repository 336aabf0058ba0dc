/*
 * Shows a device from the intent extra laundryId, lists its packages, and lets the user order the
 * chosen package and pay for it. onCreate starts getDeviceDetail, and on a successful reply that
 * runs showModeList, which preselects the first package into packageId. Both order buttons call
 * makeOrder, which needs packageId, stores the returned order in orderBean and opens showPay. A
 * payment result comes back in onActivityResult and goes to navigateToPayResult, which opens
 * PayResultActivity and finishes. bottomPayMenu is shared by showPay, navigateToPayResult and
 * onBackPressed, and back is blocked while it shows.
 */
package com.prilelor.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ex.StatusErrorException
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.LaundryTypeBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.ui.adapter.ModeListAdapter
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.widget.BottomPayMenu
import com.prilelor.ui.widget.NoDoubleOnclickLister
import com.prilelor.utils.LocationUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.getResString
import com.prilelor.utils.getStringFormatted
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable

@Layout(R.layout.activity_blower_mode)
public class BlowerModeActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(),
    ActivityCantract.View {

    companion object

    /**
     * laundryId is empty when the intent has no extra; packageId stays empty until a package is
     * selected, and makeOrder refuses to order while it is empty.
     */
    var laundryId = ""
    var packageId = ""

    /**
     * orderBean is set only by a successful makeOrder and is read by showPay and
     * navigateToPayResult.
     */
    var orderBean: OrderBean? = null
    var laundryBean: LaundryBean? = null

    /**
     * Created on the first showPay and reused afterwards.
     */
    var bottomPayMenu: BottomPayMenu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.finish)?.setImageResource(R.drawable.back_global)
        findViewById<ImageView>(R.id.finish)?.setOnClickListener {
            finish()
        }

        laundryId = intent?.getStringExtra("laundryId") ?: ""

        // The reservation button sends personType 1 and the activity_blower_order button sends 3;
        // makeOrder maps 1 to the userOrder call and every other value to orderAppointment.
        findViewById<Button>(R.id.reservation).setOnClickListener(object :
            NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                makeOrder(1)
                Tracker.getInstance(applicationContext)
                    .trackMethodInvoke("吹风机详情", "立即使用")
            }
        })
        getDeviceDetail()
        findViewById<Button>(R.id.activity_blower_order).setOnClickListener(object :
            NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                makeOrder(3)
            }
        })
    }

    private fun getDeviceDetail() {
        Logcat.d("BlowerModeActivity --> getDeviceDetail")
        // Location is always sent; userId is added only when a current user exists.
        val params: ArrayMap<String, Any?> = ArrayMap<String, Any?>()
        params["longitude"] = LocationUtil.longitude
        params["latitude"] = LocationUtil.latitude
        if (Constants.CURRENT_USER != null) {
            params["userId"] = Preferences.getInstance().userId
        }
        // The service method is named by a string with its parameter types, so the name, the type
        // array and the argument array must agree with each other.
        val detail = callHttpApi(
            HttpApiService::class.java, "getLaundryDetails",
            arrayOf<Class<*>>(String::class.java, ArrayMap::class.java),
            arrayOf<Any>(laundryId, params)
        ) as Observable<HttpResult<LaundryBean>>
        detail.subscribe(object : HttpResultCall<HttpResult<LaundryBean>>(loadingDialog) {
            override fun onResult(t: HttpResult<LaundryBean>?) {
                // laundryBean is overwritten before the code check, so a failed reply still
                // replaces it with whatever data came back.
                laundryBean = t?.data

                // Only code "1000" with non-null data counts as success; anything else shows a
                // dialog that cannot be cancelled and whose button closes the activity.
                if ("1000" == t?.code && laundryBean != null) {
                    //吹风机
                    Logcat.d("mLaundryBean = \n$laundryBean")
                    findViewById<TextView>(R.id.mLaundryAddress)?.let {
                        it.text = laundryBean?.showName
                    }
                    // Types 3, 6 and 9 hide the clean-time line; other types show the lastClean
                    // text followed by the formatted lastCleanTime. The !! throws if type is null.
                    if (listOf(3, 6, 9).contains(laundryBean?.type!!)) {
                        findViewById<TextView>(R.id.mTimeDisinfectionBlowerMode)?.visibility =
                            View.GONE
                    } else {
                        var tempText = getResString(R.string.lastClean)
                        tempText += formatDateTime(laundryBean!!.lastCleanTime)
                        findViewById<TextView>(R.id.mTimeDisinfectionBlowerMode)?.text =
                            tempText
                        Logcat.e("消毒时间", "BlowerModeActivity --> getDeviceDetail --> tempText = $tempText")
                        findViewById<TextView>(R.id.mTimeDisinfectionBlowerMode)?.visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.ctitle)!!.text =
                        getDeviceTypeDescription(laundryBean?.type!!)
                    findViewById<TextView>(R.id.mtip)!!.text =
                        getUsageNotice(laundryBean?.type!!)

                    if (laundryBean?.type == 6) findViewById<ViewStub>(R.id.viewStub)?.inflate()

                    // The package list loads only after the device details succeed.
                    showModeList()
                } else {
                    val builder =
                        AlertDialog.Builder(this@BlowerModeActivity).setCancelable(false)
                    builder.setMessage(getStringFormatted(R.string.apptitit, "未知"))
                    builder.setPositiveButton(R.string.sure,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.cancel()
                                finish()
                            }
                        })
                    builder.create().show()
                }
            }

        })
    }

    fun makeOrder(personType: Int) {
        Logcat.d("BlowerModeActivity --> makeOrder")
        // Without a package no request is sent; the toast asks the user to choose one.
        if (TextUtils.isEmpty(packageId)) {
            Toast.makeText(AppApplication.INSTANCE, "请选择套餐", Toast.LENGTH_SHORT).show()
            return
        }
        val path = if (personType == 1) "userOrder" else "orderAppointment"
        (callHttpApi(
            HttpApiService::class.java, path,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java),
            arrayOf<Any>(Preferences.getInstance().userId, laundryId, packageId)
        ) as Observable<HttpResult<OrderBean>>).subscribe(object : HttpResultCall<HttpResult<OrderBean>>(loadingDialog) {
            override fun onResult(t: HttpResult<OrderBean>?) {
                if ("1000" == t?.code) {
                    // On success the order is kept for the payment menu; on failure the server
                    // message is shown, and nothing is shown when the message is null.
                    orderBean = t?.data
                    showPay(personType)
                } else {
                    t?.message?.let {
                        Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
                    }

                }
            }
        })
    }

    fun showModeList() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.mModeList).layoutManager = layoutManager
        (requestHttpApi(
            HttpApiService::class.java, "getLaundryPackageList",
            arrayOf<Class<*>>(String::class.java),
            arrayOf<Any>(laundryId)
        ) as Observable<HttpResult<List<LaundryTypeBean>>>).subscribe(object : HttpResultCall<HttpResult<List<LaundryTypeBean>>>(loadingDialog) {
            override fun onResult(t: HttpResult<List<LaundryTypeBean>>?) {
                if ("1000" == t?.code) {
                    // Null data becomes an empty list, and selectMode reads position 0. An empty
                    // list therefore skips the preselection.
                    val list = t?.data ?: ArrayList()
                    if (list.isNotEmpty()) selectMode(list, 0)
                    var modeListAdapter = ModeListAdapter(this@BlowerModeActivity, list)
                    modeListAdapter.setType(2)
                    findViewById<RecyclerView>(R.id.mModeList).adapter = modeListAdapter
                    modeListAdapter.setOnItemClickListener(object : HolderAdapter.OnItemClickListener<LaundryTypeBean> {
                        // A tap clears every flag and marks the tapped item through selectMode,
                        // which also sets packageId, and then redraws the whole list.
                        override fun onItemClick(view: View, data: LaundryTypeBean, position: Int) {
                            Tracker.getInstance(applicationContext).trackMethodInvoke("洗衣详情页", "选择${data.name}模式")
                            selectMode(modeListAdapter.data, position)
                            packageId = data.id!!
                            modeListAdapter.notifyDataSetChanged()
                        }

                    })
                }
            }
        })
    }

    /**
     * Sets chose to 1 on the item at index position and to 0 on all others, and stores that item's
     * id in packageId. position must be a valid index.
     */
    fun selectMode(list: List<LaundryTypeBean>, position: Int): List<LaundryTypeBean> {
        for (item in list) {
            item.isChose = 0
        }
        list[position].isChose = 1
        packageId = list[position].id!!
        return list
    }

    fun showPay(type: Int) {
        Logcat.d("BlowerModeActivity --> showPay")
        // The menu is built once with the first type; later calls reuse it and update its type and
        // order. checkOrder is set to false before every showMenu.
        if (bottomPayMenu == null) bottomPayMenu = BottomPayMenu(type)
        bottomPayMenu!!.type = type
        bottomPayMenu!!.orderBean = orderBean
        bottomPayMenu?.checkOrder = false;
        // A StatusErrorException from showMenu shows a payment-failed toast and leaves the
        // activity open, so the user can try again.
        try {
            bottomPayMenu?.showMenu(this, mContentView!!)
        } catch (exception: StatusErrorException) {
            Toast.makeText(
                AppApplication.INSTANCE,
                R.string.pay_requst_falite,
                Toast.LENGTH_SHORT
            ).show()
            exception.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A Constants.SCORE_PAY result counts only with RESULT_OK, while request code 12808 counts
        // for any result code as long as data is present. A missing payCode reads as 0, which
        // navigateToPayResult treats as success: payCode 0 gives isSuccess true, and payCode 1
        // gives false.
        if (requestCode == Constants.SCORE_PAY && resultCode == Activity.RESULT_OK) {
            navigateToPayResult(data?.getIntExtra("payCode", 0) ?: 0)
        } else if (requestCode == 12808 && data != null) {
            navigateToPayResult(data.getIntExtra("payCode", 0))
        }
    }

    /**
     * The menu is dismissed first so it does not outlive the activity. The order extras are null
     * when orderBean is null, and the activity finishes after starting the result screen.
     */
    fun navigateToPayResult(code: Int) {
        bottomPayMenu?.dismiss()
        val intent = Intent(this, PayResultActivity::class.java)
        intent.putExtra("isSuccess", (code == 0))
        intent.putExtra("orderId", orderBean?.id)
        intent.putExtra("oderFrom", orderBean?.orderFrom)
        intent.putExtra("money", orderBean?.spend)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        // While the payment menu shows, back presses are ignored and do not close the activity.
        if (bottomPayMenu?.isShowing == true) return
        super.onBackPressed()
    }
}
