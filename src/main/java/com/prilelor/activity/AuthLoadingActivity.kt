/*
 * Shows a loading animation while it keeps asking the server for the order named by the "mOrderId"
 * extra, until that order has a non-empty drierPassword. Each request is sent only after the
 * previous one completes. When the password arrives, onLook opens the order details screen with
 * the same order id and closes this one. While waiting, the toolbar's back action leaves for the
 * main screen instead.
 */
package com.prilelor.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.prilelor.R
import com.prilelor.dto.OrderBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.dimenToPx

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick

import rx.Observable

@Layout(R.layout.activity_auth_loading)
class AuthLoadingActivity : AppActivity() {
    override fun isSlideLeft(): Boolean {
        return false
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageLoader.with(this).load(R.mipmap.u18, findViewById<ImageView>(R.id.gif)) // 加载gif
        // Starts the polling loop; it ends only when onLook finishes this activity.
        getOrderDetails()
        // Back goes to Main2Activity explicitly, and finish() removes this screen so it cannot be
        // returned to.
        mToolBar!!.setNavigationOnClickListener {
            startActivity(Intent(this, Main2Activity::class.java))
            finish()
        }
        // The button stays disabled until a password is received.
        findViewById<Button>(R.id.loading).setEnabled(false)
        // create drawable
        val drawable = GradientDrawable().apply {
            setColor(Color.rgb(255, 255, 255))// 颜色
            cornerRadius = dimenToPx(R.dimen.px_8)//弧度像素
            gradientType = GradientDrawable.RECTANGLE
        }
        // setBackground exists from API 16; older devices need the deprecated
        // setBackgroundDrawable to apply the same rounded white drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById<Button>(R.id.loading)
                .setBackground(drawable)
        } else {
            findViewById<Button>(R.id.loading)
                .setBackgroundDrawable(drawable)
        }
    }

    @TrackClick(eventName = "查看订单详情", location = "获取验证码中", value = R.id.loading_look)
    private fun onLook(view: View?) {
        // Passes on the exact "mOrderId" extra this activity was started with.
        startActivity(Intent(this, OrderDetails2Activity::class.java).apply {
            putExtra("mOrderId", intent.getStringExtra("mOrderId"))
        })
        finish()
    }

    /**
     * Sends one order-details request; its callback either moves on or calls this method again, so
     * at most one request is in flight at a time.
     */
    private fun getOrderDetails() {
        (requestHttpNo(
            HttpApiService::class.java,
            "getOrderDetails",
            arrayOf<Class<*>>(
                String::class.java
            ),
            arrayOf<Any>(
                intent.getStringExtra("mOrderId")
            )
        ) as Observable<HttpResult<OrderBean>>).subscribe(object :
            HttpResultCall<HttpResult<OrderBean>>(this@AuthLoadingActivity.applicationContext) {
            override fun onCompleted(t: HttpResult<OrderBean>?) {
                // A null result, null data, null password and an empty string all count as length
                // 0. For example, "" gives 0 and triggers another query, while "1234" gives 4 and
                // proceeds.
                if ((t?.data?.drierPassword?.length ?: 0) > 0) {
                    // 已获取到烘干密码
                    findViewById<Button>(R.id.loading).setEnabled(true)
                    // Called with a null view because no click happened; onLook finishes this
                    // activity, so no further request is made.
                    onLook(null)
                } else{
                    // 尚未获取到密码，继续查询
                    getOrderDetails()
                }
            }
        })
    }
}
