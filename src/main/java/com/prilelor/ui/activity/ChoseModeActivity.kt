/*
 * Shows one laundry device chosen by the "laundryId" extra, lets the user pick a wash mode,
 * submits an order and opens payment for it. onCreate asks the presenter for the device details.
 * The presenter answers through setView, which either closes the screen behind a dialog or fills
 * the header and then requests the mode packages. setPackageData builds the mode list and
 * preselects the first mode; the two buttons submit an order with selectedTypeId, and
 * showOrderInfo stores the returned order and opens the bottom pay menu. Payment results come back
 * through onActivityResult, which forwards a pay code to PayResultActivity and closes this screen.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.ex.StatusErrorException
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall3
import com.prilelor.model.dto.App
import com.prilelor.model.dto.BidRequest
import com.prilelor.model.dto.Device
import com.prilelor.model.dto.Imp
import com.prilelor.model.dto.LaundryBean
import com.prilelor.model.dto.LaundryTypeBean
import com.prilelor.model.dto.OrderBean
import com.prilelor.model.dto.SspAdDto3
import com.prilelor.ui.adapter.ModeListAdapter
import com.prilelor.ui.contract.ChoseModeCantract
import com.prilelor.ui.manager.MyLinearLayoutManager
import com.prilelor.ui.presenter.ChoseModePresenter
import com.prilelor.ui.widget.BottomPayMenu
import com.prilelor.ui.widget.NoDoubleOnclickLister
import com.prilelor.ui.widget.SimplePaddingDecoration
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.DeviceUtil
import com.prilelor.utils.Logcat
import com.prilelor.utils.NetworkUtil
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.getColorById
import com.prilelor.utils.getStringFormatted
import com.prilelor.utils.md5Hex
import org.tormevel.base.annotation.Layout
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable

@SuppressLint("NonConstantResourceId")
@Layout(value = R.layout.activity_chose_mode)
class ChoseModeActivity : BaseMvpActivity1<ChoseModeCantract.View, ChoseModePresenter>(), ChoseModeCantract.View {

    /**
     * Set only by setView; stays null until the presenter delivers the device details.
     */
    var laundryBean: LaundryBean? = null

    /**
     * Id of the mode currently marked chosen. While it is null, both order buttons do nothing when
     * clicked.
     */
    private var selectedTypeId: String? = null

    /**
     * Set by showOrderInfo; showPayMenu and openPayResult both read the order from here.
     */
    private var orderBean: OrderBean? = null

    /**
     * Created on the first showPayMenu call and reused afterwards, so its orderFrom comes from the
     * first order shown.
     */
    private var bottomPayMenu: BottomPayMenu? = null

    val TAG = "ChoseModeActivity"

    /**
     * Empty when the intent carries no "laundryId"; passed to every presenter call that loads or
     * orders.
     */
    var laundryId: String = ""

    /**
     * Requests an ad and caches the JSON of the result in preferences under "ad_after_pay"; a null
     * result stores an empty string. Nothing is requested, and the cached value stays as it was,
     * unless both switches are true and the network is available.
     */
    private fun getDataOfAdAfterPay() {
        Logcat.logWithTag(TAG, "getDataOfAdAfterPay")

        val topSwitch = Preferences.getInstance().getBoolean("TYPE_5", false)
        val bottomSwitch = Preferences.getInstance().getBoolean("TYPE_6", false)
        if (!topSwitch || !bottomSwitch) {
            return
        }

        val testListener = object : HttpResultCall3<SspAdDto3>() {
            override fun onResult(result: SspAdDto3?) {
                if (result == null) {
                    Preferences.getInstance().putString2("ad_after_pay", "")
                } else {
                    val gson = Gson()
                    val data = gson.toJson(result)
                    Preferences.getInstance().putString2("ad_after_pay", data)
                }

            }
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            return
        }

        val bidRequest = BidRequest()

        // The current time in milliseconds is the request id, so two requests in the same
        // millisecond share an id.
        bidRequest.id = System.currentTimeMillis().toString()
        bidRequest.api_ver = "2.0"

        val imp = Imp()
        val key_local_id_imp = "local_id_imp"
        // Counter persisted in preferences: the first call reads the default 1, sends "1" and
        // stores 2, so each request's impression id is one higher than the last.
        val localIdImp = Preferences.getInstance().getInt2(key_local_id_imp, 1)
        imp.id = localIdImp.toString()
        imp.tagid = Preferences.getInstance().getString2("SSP_PAY_SUCCESS", "13382")

        imp.w = this.resources.displayMetrics.widthPixels
        imp.h = this.resources.displayMetrics.heightPixels

        Preferences.getInstance().putInt2(key_local_id_imp, localIdImp + 1)

        bidRequest.imps = arrayOf(imp)

        val device = Device()
        device.ua = AppApplication.user_Agent
        device.devicetype = 1
        device.make = android.os.Build.MANUFACTURER
        device.model = android.os.Build.MODEL
        device.carrier = CommentUtils.getNetOperator()
        device.network = CommentUtils.getCT()
        device.os = 2
        device.osv = Build.VERSION.RELEASE
        device.w = this.resources.displayMetrics.widthPixels
        device.h = this.resources.displayMetrics.heightPixels
        // Averages horizontal and vertical dpi and truncates; xdpi 400.5 and ydpi 401.5 give 401.
        device.ppi = ((this.resources.displayMetrics.xdpi + this.resources.displayMetrics.ydpi) / 2).toInt()
        device.dpi = this.resources.displayMetrics.densityDpi
        device.imei = AppApplication.imei ?: ""
        device.imei_md5 = device.imei.md5Hex()
        device.oaid = AppApplication.SSP_OAID ?: ""
        device.boot_mark = DeviceUtil.getBootMark()
        device.update_mark = DeviceUtil.getUpdateMark()

        bidRequest.device = device

        val app = App()
        app.name = this.resources.getString(R.string.app_name)
        app.bundle = this.packageName
        app.version = "3.1.7"

        bidRequest.app = app

        // The API method is invoked by name with the BidRequest as its single argument; the result
        // is cast to an Observable of SspAdDto3 and the caching listener is subscribed, with the
        // subscription handed to the presenter.
        this.presenter.addSubscription(
            (HttpManage.invokeApi(
                HttpApiService::class.java,
                "requestAD2",
                arrayOf(BidRequest::class.java),
                arrayOf(bidRequest)
            ) as Observable<SspAdDto3>).subscribe(testListener)
        )
    }

    /**
     * A result of 0 is reported as success and any other value as failure. The order extras are
     * null when no order was stored, and the receiver must read the keys exactly as written here.
     */
    fun openPayResult(result: Int) {
        val intent = Intent(this, PayResultActivity::class.java)
        intent.putExtra("isSuccess", result == 0)
        intent.putExtra("orderId", orderBean?.id)
        intent.putExtra("oderFrom", orderBean?.orderFrom)
        intent.putExtra("money", orderBean?.spend)
        startActivity(intent)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With RESULT_OK here, missing data gives -1 (failure) while data without "payCode" gives
        // 0 (success). Any other result code falls through to the check below.
        if (requestCode == Constants.SCORE_PAY && resultCode == RESULT_OK) {
            openPayResult(data?.getIntExtra("payCode", 0) ?: -1)
            return
        }
        // This request code ignores the result code and needs only non-null data; a missing
        // "payCode" reads as 0 and is reported as success.
        if (requestCode == 12808
            && data != null
        ) {
            openPayResult(data.getIntExtra("payCode", 0))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.mFinish)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })


        laundryId = intent.getStringExtra("laundryId") ?: ""
        // Starts the chain: the details arrive in setView, which then loads the packages.
        presenter.loadLaundryDetail(laundryId)
        // The listeners read selectedTypeId only at click time, so clicks before the packages load
        // submit nothing.
        setClickListeners()
        getDataOfAdAfterPay()
    }

    override fun setPackageData(data: List<LaundryTypeBean>?) {
        // A null list leaves the mode list and the current selection unchanged.
        data ?: return
        // Preselects the first mode, whose id must be non-null. An empty list preselects nothing.
        if (data.isNotEmpty()) chooseLaundryType(data, 0)
        val modeListAdapter = ModeListAdapter(this,data).apply {
            type = 1
        }
        findViewById<RecyclerView>(R.id.mModeList)?.layoutManager = MyLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mModeList)?.adapter = modeListAdapter
        findViewById<RecyclerView>(R.id.mModeList).addItemDecoration(SimplePaddingDecoration(R.dimen.dp_5))
        modeListAdapter.setOnItemClickListener(object: HolderAdapter.OnItemClickListener<LaundryTypeBean>{
            override fun onItemClick(v: View?, data: LaundryTypeBean, position: Int) {
                Tracker.getInstance(applicationContext).trackMethodInvoke("洗衣详情页", "选择${data.name}模式");
                // Marks only the tapped item chosen and stores its id; redrawing every row clears
                // the previous mark on screen.
                chooseLaundryType(modeListAdapter.data, position)
                modeListAdapter.notifyDataSetChanged()
                setClickListeners()
            }
        })
        modeListAdapter.notifyDataSetChanged()
    }

    override fun setView(bean: LaundryBean?) {
        laundryBean = bean
        // Shown only when appointmentStatus equals 1; a null bean hides it.
        findViewById<Button>(R.id.immediately).isVisible = laundryBean?.appointmentStatus ==1
        if (bean != null) {
            Logcat.logWithTag(
                "消毒时间",
                "\n(mLaundryBean!!.onOffStatus == 0 || mLaundryBean!!.washStatus != 2)\t\t=\t\t${(laundryBean!!.onOffStatus == 0 || laundryBean!!.washStatus != 2)}\n"
            )
        }

        // The device is unusable when it is off (onOffStatus 0) or washStatus is anything but 2.
        // The dialog can only be closed by its button, which finishes the activity, and returning
        // here means the packages are never requested.
        if (bean != null && (laundryBean!!.onOffStatus == 0 || laundryBean!!.washStatus != 2)) {
            AlertDialog.Builder(this).setMessage(
                getStringFormatted(
                    R.string.apptitit,
                    laundryBean?.status_2
                )
            )
                .setCancelable(false)
                .setPositiveButton(R.string.sure) { dialogInterface, _ ->
                    dialogInterface.cancel()
                    finish()
                }.show()
            return
        } else if (laundryBean == null) {
            AlertDialog.Builder(this).setCancelable(false)
                .setMessage(getStringFormatted(R.string.apptitit, "未知"))
                .setPositiveButton(R.string.sure) { dialogInterface, _ ->
                    dialogInterface.cancel()
                    finish()
                }.show()
            return
        }

        findViewById<TextView>(R.id.mLaundryAddress)?.text =
            laundryBean?.showName

        // Types 3, 6 and 9 hide the last-clean line; any other type shows the "lastClean" text
        // followed by the formatted lastCleanTime.
        when (laundryBean?.type!!) {
            3, 6, 9 -> findViewById<TextView>(R.id.mTimeDisinfection)?.isVisible = false
            else -> {
                val tempText =
                    getStringFormatted(R.string.lastClean) + formatDateTime(laundryBean!!.lastCleanTime)
                findViewById<TextView>(R.id.mTimeDisinfection)?.text =
                    tempText
                Logcat.logWithDefaultTag("tempText = $tempText")
                findViewById<TextView>(R.id.mTimeDisinfection)?.isVisible = true
            }
        }


        findViewById<TextView>(R.id.mDistance)?.text =
            PhoneUtil.formatDistance(laundryBean!!.distance!!)

        // The title, the text colour and the background of both labels all follow the device type.
        findViewById<TextView>(R.id.ctitle).text = getDeviceTypeName(laundryBean?.type!!)
        findViewById<TextView>(R.id.mStatus)
            .setTextColor(getColorById(getLabelColorRes(laundryBean?.type!!)))
        findViewById<TextView>(R.id.mUseDevices)
            .setTextColor(getColorById(getLabelColorRes(laundryBean?.type!!)))

        findViewById<TextView>(R.id.mStatus)
            .setBackgroundResource(getLabelDrawableRes(laundryBean?.type!!))
        findViewById<TextView>(R.id.mUseDevices)
            .setBackgroundResource(getLabelDrawableRes(laundryBean?.type!!))

        (findViewById<TextView>(R.id.mCollext)?.background as GradientDrawable).setColor(
            Color.rgb(
                255,
                132,
                0
            )
        )

        findViewById<TextView>(R.id.mStatus).text = laundryBean?.status_2
        // Each label is hidden only when its field is exactly 0; a null value still shows it.
        findViewById<TextView>(R.id.mUseDevices).isVisible = laundryBean?.isUse != 0
        findViewById<TextView>(R.id.mCollext).isVisible = laundryBean?.collection != 0
        // Requested only after the header is filled; the presenter answers through setPackageData.
        presenter.loadLaundryPackages(laundryId)
    }

    /**
     * Clears isChose on every item, then sets 1 at position, so exactly one item is marked; the
     * items change in place and the same list is returned. A position out of range throws, and a
     * null id there throws after the mark is set.
     */
    fun chooseLaundryType(data: List<LaundryTypeBean>,position: Int): List<LaundryTypeBean> {
        data.forEach {
            it.isChose = 0
        }
        data[position].isChose = 1
        selectedTypeId = data[position].id!!
        return data
    }

    /**
     * The "reservation" button submits order type 1 and "immediately" submits type 0, each with
     * the current selectedTypeId and laundryId. Running this again replaces the previous
     * listeners.
     */
    fun setClickListeners() {
        findViewById<Button>(R.id.reservation).setOnClickListener(object :
            NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                selectedTypeId?.let { presenter.submitOrder(1, it,laundryId) }
                Tracker.getInstance(applicationContext).trackMethodInvoke("洗衣机详情", "立即使用");
            }
        })
        findViewById<Button>(R.id.immediately).setOnClickListener(object :
            NoDoubleOnclickLister(2) {
            override fun onNoDoubleClick(v: View) {
                selectedTypeId?.let { presenter.submitOrder(0, it,laundryId) }
                Tracker.getInstance(applicationContext).trackMethodInvoke("洗衣机详情", "预约使用");
            }
        })
    }

    fun showPayMenu(
        type: Int
    ) {
        // On the first call the order and its orderFrom must be non-null, or this throws.
        if (bottomPayMenu == null) bottomPayMenu = BottomPayMenu(orderBean?.orderFrom!!)
        bottomPayMenu?.type = type
        bottomPayMenu?.orderBean = orderBean
        // The check-order flag is true only when an order exists and its processType is 1.
        bottomPayMenu?.setCheckOrder(orderBean != null && orderBean!!.processType == 1)
        try{
            bottomPayMenu!!.showMenu(this, rootView!!)
        }catch (e:StatusErrorException){
            Toast.makeText(AppApplication.INSTANCE, R.string.pay_requst_falite, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            startActivity(Intent(applicationContext, MOrderDetailsActivity::class.java).apply {
                putExtra("mOrderId",orderBean?.id)
            })
            finish()
        }
    }

    override fun showOrderInfo(
        data: OrderBean?,
        type: Int
    ) {
        // Stored before showPayMenu because the menu takes its order from this field.
        orderBean = data
        showPayMenu(type)
    }

}
