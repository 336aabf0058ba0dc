/*
 * Sends the order-detail screen's requests and hands the results to its view: device start,
 * payment cancel, reservation start, refund check, ad loading and the order reload. Each request
 * shows loading on the view, is registered with addSubscription and calls complete when its result
 * arrives. The device-start, cancel and reservation actions call getOrderBean when the code equals
 * "1000", so the view gets a fresh order after each of them. getOrderBean waits 500 ms on a Timer
 * thread and then sends the request on the activity's UI thread.
 */
package com.prilelor.ui.presenter

import android.widget.Toast
import androidx.collection.ArrayMap
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.AdsDto
import com.prilelor.model.dto.OrderBean
import com.prilelor.ui.activity.MOrderDetailsActivity
import com.prilelor.ui.contract.OrderDetailsContract
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.showToast
import org.tormevel.base.http.HttpResult
import rx.Observable
import java.util.Timer
import java.util.TimerTask

class OrderDetailsPresenter : BasePresenterImpl<OrderDetailsContract.View>(), OrderDetailsContract.Presenter {


    override fun getOrderBean(id: String) {
        // Reload the order after a short delay, on the UI thread of the details screen
        val reloadTimer = Timer()
        // One-shot task run 500 ms after scheduling; each call creates its own Timer, so quick
        // repeated calls each send a separate reload.
        reloadTimer.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling inside run stops this Timer once its single task has fired, so its
                // background thread does not stay alive.
                reloadTimer.cancel()
                // The reload runs only when the view is an MOrderDetailsActivity, because
                // runOnUiThread is needed; with any other view, or none, nothing is requested.
                if (view is MOrderDetailsActivity) {
                    (view as MOrderDetailsActivity).runOnUiThread {
                        view?.showLoading()
                        // The order id is the only argument, declared with the single String
                        // parameter type.
                        addSubscription((HttpManage.request(HttpApiService::class.java, "getOrderDetails", arrayOf<Class<*>>(String::class.java), arrayOf<Any?>(id)) as Observable<HttpResult<OrderBean>>)
                                .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {
                                    override fun onResult(t: HttpResult<OrderBean>?) {
                                        view?.complete()
                                        // Only a code equal to "1000" updates the view, and then
                                        // data is expected to be non-null because of the
                                        // double-bang.
                                        if ("1000" == t?.code) {
                                            view?.setOrder(t!!.data!!)
                                        } else {
                                            // For any other code the server message is shown as a
                                            // toast; with no message the user sees nothing beyond
                                            // complete.
                                            t?.message?.apply {
                                                Toast.makeText(AppApplication.INSTANCE, this, Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    }
                                }))
                    }
                }


            }
        }, 500)

    }


    override fun startDevice(orderId: String, userId: String) {
        // The request body carries userId and orderId; other codes than "1000" give no feedback
        // besides complete.
        val param = ArrayMap<String, String?>()
        param.put("userId", userId)
        param.put("orderId", orderId)
        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "deviceStart", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any?>(param)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>() {
            override fun onResult(t: HttpResult<*>?) {
                view.complete()
                if ("1000" == t?.code) {
                    // The refreshed order arrives about 500 ms later, with its own loading and
                    // complete calls.
                    getOrderBean(orderId)
                }
            }
        }))
    }

    override fun cancelOrder(userId: String, orderNo: String?, orderId: String) {
        view?.showLoading()

        val param = ArrayMap<String, String?>()
        param.put("userId", userId)
        // orderNo may be null and is sent as orderSn; orderId is used only for the reload after a
        // "1000" result.
        param.put("orderSn", orderNo)
        // The backslash escapes the dollar sign, so the name passed is the literal text
        // order$cancelPay and not a string template.
        addSubscription((HttpManage.request(HttpApiService::class.java, "order\$cancelPay", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any?>(param)) as Observable<HttpResult<Any>>)
                .subscribe(object : HttpResultCall<HttpResult<*>>() {
                    override fun onResult(t: HttpResult<*>?) {
                        view?.complete()
                        if ("1000" == t?.code) {
                            getOrderBean(orderId)
                        } else {
                            showToast(R.string.oop_faulte)
                        }
                    }
                }))
    }

    override fun startReservation(orderNo: String, orderId: String, userId: String) {
        view?.showLoading()
        // The two String arguments are positional: userId comes first, then orderNo; orderId is
        // kept only for the reload.
        addSubscription((HttpManage.request(HttpApiService::class.java, "yuyueStart", arrayOf<Class<*>>(String::class.java, String::class.java), arrayOf<Any?>(userId, orderNo)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>() {
            override fun onResult(t: HttpResult<*>?) {
                view?.complete()
                if ("1000" == t?.code) {
                    getOrderBean(orderId)
                    Toast.makeText(AppApplication.INSTANCE, R.string.start_sucess, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(AppApplication.INSTANCE, R.string.start_failt, Toast.LENGTH_SHORT).show()
                }
            }
        }))
    }


    override fun checkRefund(id: String) {
        view?.showLoading()
        // The refund-check result goes to the view unchecked.
        addSubscription((HttpManage.request(HttpApiService::class.java, "refundCheck", arrayOf<Class<*>>(String::class.java), arrayOf<Any?>(id)) as Observable<HttpResult<Any>>).subscribe(object : HttpResultCall<HttpResult<Any>>() {
            override fun onResult(t: HttpResult<Any>?) {
                view?.complete()
                // The raw result, which may be null, is passed on whatever its code, leaving the
                // view to decide success or failure.
                view?.onOrderActionResult(t)
            }

        }))

    }

    override fun loadAds(location: Int) {
        val param = ArrayMap<String, String?>()
        param.put("location", location.toString())
        param.put("userId", Preferences.instance.userId)
        // location is sent as its decimal text, for example 3 becomes "3", together with the
        // stored userId and the udid.
        param.put("udid", AppApplication.TRACK_REPORT_HEADER_BEAN.udid);
        addSubscription((HttpManage.request(HttpApiService::class.java, "ads", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf<Any?>(param)) as Observable<HttpResult<AdsDto>>)
                .subscribe(object : HttpResultCall<HttpResult<AdsDto>>() {
                    override fun onResult(t: HttpResult<AdsDto>?) {
                        // complete is called although loadAds never calls showLoading.
                        view.complete()
                        // Every result gives the view exactly one setAds call: the data for
                        // "1000", and null for any other code or a null result.
                        if ("1000" == t?.code) {
                            view?.setAds(t?.data)
                        } else {
                            view?.setAds(null)
                        }
                    }

                }));

    }


}
