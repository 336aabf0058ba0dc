/*
 * Waits until an order has a password, then opens its details screen. onCreate loads
 * R.drawable.u18 into gif, starts polling with getOrderDetails, disables the loading button and
 * gives it a white rounded background. getOrderDetails calls the HttpApiService method named
 * "getOrderDetails" through invokeHttpApi, using the "mOrderId" extra. When drierPassword is
 * non-empty, it enables the button and calls onLook. onLook forwards the same id to
 * MOrderDetailsActivity and finishes. Toolbar navigation goes to Main2Activity instead.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.OrderBean
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.getDimensionPixelSizeById
import kotlinx.android.synthetic.main.activity_auth_loading.*
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import rx.Observable

@Layout(R.layout.activity_auth_loading)
class AuthLoadingActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View {

    /**
     * The "mOrderId" extra must be present, since !! throws otherwise. On the first call from
     * onCreate, the surrounding try catches that exception.
     */
    private fun getOrderDetails() {
        (invokeHttpApi(HttpApiService::class.java, "getOrderDetails",
            arrayOf<Class<*>>(String::class.java),
            arrayOf<Any>(intent.getStringExtra("mOrderId")!!)) as Observable<HttpResult<OrderBean>>)
            .subscribe(object : HttpResultCall<HttpResult<OrderBean>>() {
                override fun onResult(t: HttpResult<OrderBean>?) {
                    // Polls with no delay: an empty password sends the request again right away. A
                    // null result, data or password counts as empty.
                    if ((t?.data?.drierPassword?.length ?: 0) > 0) {
                        // The button is enabled, and onLook is then called directly with a null
                        // view, so the details screen opens without a tap.
                        loading.isEnabled = true
                        onLook(null)
                    } else
                        getOrderDetails()
            }

        })
    }


    @TrackClick(location = "获取验证码中",eventName = "查看订单详情",value = R.id.loading)
    private fun onLook(view: View?) {
        // Passes on the order id this screen was started with. finish removes the waiting screen
        // so back does not return to it.
        startActivity(
            Intent(
                this,
                MOrderDetailsActivity::class.java
            ).apply {
                putExtra("mOrderId", intent.getStringExtra("mOrderId"))
            })
        finish()
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Any exception during setup is printed and swallowed, and the steps after the failing one
        // are skipped.
        try {
            //初始化
            ImageLoader.from(this).loadResource(R.drawable.u18, gif)
            getOrderDetails()
            toolbar!!.setNavigationOnClickListener {
                // Back navigation starts Main2Activity rather than returning to the previous
                // screen.
                startActivity(Intent(this, Main2Activity::class.java))
                finish()
            }

            // The button stays disabled until onResult sees a password.
            loading.isEnabled = false
            val drawable = GradientDrawable();    //创建drawable
            drawable.setColor(Color.rgb(255, 255, 255));
            // The corner radius is R.dimen.px_8 converted to pixels.
            drawable.setCornerRadius(getDimensionPixelSizeById(R.dimen.px_8).toFloat());
            drawable.gradientType = GradientDrawable.RECTANGLE;
            // Both branches apply the same drawable: the background property from JELLY_BEAN up,
            // setBackgroundDrawable below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                loading.background = drawable;
            } else {
                loading.setBackgroundDrawable(drawable)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
