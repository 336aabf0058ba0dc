/*
 * Sends the registration screen's requests: a mobile code, account registration, password reset
 * and an image code. Each request shows loading on the view, registers its subscription through
 * addSubscription and calls complete before passing its result on. Device fields from
 * AppApplication.TRACK_REPORT_HEADER_BEAN go with the registration request, and the image code
 * arrives as Base64 text that is turned into a Bitmap.
 */
package com.prilelor.ui.presenter

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Toast
import androidx.collection.ArrayMap
import com.prilelor.AppApplication
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.ImageCodeBean
import com.prilelor.model.dto.RegistBean
import com.prilelor.model.dto.RegisterDto
import com.prilelor.model.dto.UserRegistBean
import com.prilelor.model.dto.UserResetBean
import com.prilelor.ui.contract.RegistCantract
import org.tormevel.base.http.HttpResult
import rx.Observable
import rx.Subscription

class RegistPresenter : BasePresenterImpl<RegistCantract.View>(), RegistCantract.Presenter {
    /**
     * Delegates unchanged to BasePresenterImpl.
     */
    override fun addSubscription(subscription: Subscription?) {
        super.addSubscription(subscription)
    }

    override fun requestUserCode(mobile: String, type: String, checkCode: String) {
        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "getUserCode", arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java), arrayOf<Any?>(mobile, type, checkCode)) as Observable<UserRegistBean>)
                .subscribe(object : HttpResultCall<UserRegistBean>() {
                    override fun onResult(t: UserRegistBean?) {
                        // Any server message is shown as a toast, whatever the code, before the
                        // view learns the outcome.
                        t?.message?.apply {
                            Toast.makeText(AppApplication.INSTANCE, this, Toast.LENGTH_SHORT).show()
                        }
                        view.complete()
                        // true only when the code equals "1000"; a null result yields false.
                        view.setMobileCode("1000" == t?.code && t is UserRegistBean)
                    }

                })
        )
    }


    override fun regist(bean: RegistBean) {
        // udid, uuid, appkey and osName come from the application, not from the form, and are sent
        // with the RegistBean.
        val param = ArrayMap<String, String?>()
        param.put("udid", AppApplication.TRACK_REPORT_HEADER_BEAN.udid)
        param.put("uuid", AppApplication.TRACK_REPORT_HEADER_BEAN.uuid)
        param.put("appkey", AppApplication.INSTANCE.appKey())
        param.put("osName", AppApplication.TRACK_REPORT_HEADER_BEAN.osName)
        val observable = HttpManage.request(HttpApiService::class.java, "userRegist", arrayOf<Class<*>>(ArrayMap::class.java, RegistBean::class.java), arrayOf<Any?>(param, bean)) as Observable<RegisterDto>
        view.showLoading()
        addSubscription(observable
                .subscribe(object : HttpResultCall<RegisterDto>() {
                    override fun onResult(t: RegisterDto?) {
                        view.complete()
                        // The whole response, possibly null, goes to the view, which interprets
                        // its code.
                        view.setRegisterInfo(t)
                    }

                }))
    }

    override fun resetPassword(bean: UserResetBean) {
        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "userResetPwd", arrayOf<Class<*>>(UserResetBean::class.java), arrayOf<Any?>(bean)) as Observable<HttpResult<*>>)
                .subscribe(object : HttpResultCall<HttpResult<*>>() {
                    override fun onResult(t: HttpResult<*>?) {
                        t?.message?.apply {
                            Toast.makeText(AppApplication.INSTANCE, this, Toast.LENGTH_SHORT).show()
                        }
                        view.complete()
                        // The message toast comes first; the view then gets true only for a "1000"
                        // code.
                        view.showRegisterResult("1000" == t?.code)
                    }
                }))
    }

    override fun getImageCode() {
        view.showLoading()
        // This request takes no arguments, so both arrays are empty.
        addSubscription((HttpManage.request(HttpApiService::class.java, "applyImageCode", arrayOf<Class<*>>(), arrayOf<Any?>()) as Observable<ImageCodeBean>)
                .subscribe(object : HttpResultCall<ImageCodeBean>() {
                    override fun onResult(t: ImageCodeBean?) {
                        // Response summary text, built but not used
                        "\r\n t.data = ${t?.data}" + "\r\nt.message = ${t?.message}" + "\r\n t.code = ${t?.code}" + "\t"
                        // Base64.decode throws IllegalArgumentException on text that is not valid
                        // Base64.
                        val imageBytes = t?.data?.imageInfo?.let { Base64.decode(it, Base64.DEFAULT) }
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // so a null result, missing data or a bad image all reach setImageCode as
                        // null.
                        val imageBitmap = imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                        view.complete()
                        view.setImageCode(imageBitmap)
                    }

                }))
    }
}
