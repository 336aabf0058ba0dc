/*
 * Runs the verification steps for deleting an account: fetch an image code, request a mobile code
 * for a number, then unregister with an auth code. Each step is a separate HttpManage request that
 * shows loading and ends with complete(). The view drives the order, since unregister itself needs
 * only the auth code and the current user's mobile. Image data arrives Base64-encoded and is
 * decoded into a Bitmap here. The unregister body is built as JSON and sent with the stored token.
 */
package com.prilelor.ui.presenter

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Toast
import com.prilelor.AppApplication
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.ImageCodeBean
import com.prilelor.model.dto.UserRegistBean
import com.prilelor.ui.contract.LogoutVerifyCantract
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.tormevel.base.http.HttpResult
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.Subscription

class LogoutVerifyPresenter : BasePresenterImpl<LogoutVerifyCantract.View>(), LogoutVerifyCantract.Presenter {



    /**
     * Only calls super, so subscriptions are tracked exactly as in the base presenter.
     */
    override fun addSubscription(subscription: Subscription?) {
        super.addSubscription(subscription)
    }

    override fun loadImageCode() {

        view.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "applyImageCode",
                arrayOf(),
                arrayOf<Any>() ) as Observable<ImageCodeBean>)
                .subscribe(object : HttpResultCall<ImageCodeBean>() {

                    override fun onResult(t: ImageCodeBean?) {
                        // Diagnostic text of the response; the result is not used
                        "\r\n t.data = " + t?.data + "\r\n" + "t.message = " + t?.message + "\r\n t.code = " + t?.code + "\t"

                        // t?.data.let runs even when data is null, so it yields imageInfo or null.
                        val data = t?.data.let {
                            it?.imageInfo
                        }
                        // Each step is skipped on null, so a missing image reaches setImageCode as
                        // null; BitmapFactory.decodeByteArray also returns null for bytes it
                        // cannot decode.
                        val imageBytes = data?.let { Base64.decode(it, Base64.DEFAULT) }
                        val imageBitmap = imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

                        view.complete()
                        view.setImageCode(imageBitmap)

                    }

                }))
    }

    override fun requestMobileCode(mobile: String,type:String,checkCode:String) {
        view.showLoading()
        // Sends mobile, type and checkCode, in that order, as three string parameters.
        addSubscription((HttpManage.request(HttpApiService::class.java,"getUserCode", arrayOf(String::class.java,String::class.java,String::class.java), arrayOf(mobile,type,checkCode)) as Observable<UserRegistBean>)
                .subscribe(object : HttpResultCall<UserRegistBean>(){
                    override fun onResult(t: UserRegistBean?) {
                        // Any non-null server message is shown as a toast, whether the request
                        // succeeded or not.
                        var message = t?.message
                        if (message != null) {
                            Toast.makeText(AppApplication.INSTANCE,message ,Toast.LENGTH_SHORT).show()
                        }
                        view.complete()
                        // True only when code equals "1000"; a null result gives false, because
                        // Kotlin's nullable equals returns false for null and the is-check fails
                        // too.
                        view.setMobileCode(t?.code.equals("1000") && (t is UserRegistBean))
                    }

                })
        )
    }

    /**
     * JSONObject.put declares JSONException, hence the annotation.
     */
    @Throws(JSONException::class)
    override fun unregister(authCode: String){
        view.showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("authCode",authCode)
        // Needs a signed-in user: CURRENT_USER!! throws if it is null.
        jsonObject.put("accountName", Constants.CURRENT_USER!!.mobile)
        // The JSON text is sent as a UTF-8 application/json body alongside the stored token.
        val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        addSubscription((HttpManage.request(HttpApiService::class.java, "unregister",
                arrayOf(RequestBody::class.java,String::class.java),
                arrayOf<Any>(requestBody, Preferences.instance.token) ) as Observable<HttpResult<Any>>)
                .subscribe(object : HttpResultCall<HttpResult<Any>>() {

                    override fun onResult(t: HttpResult<Any>?) {
                        var message = t?.message
                        if (message != null) {
                            Toast.makeText(AppApplication.INSTANCE,message ,Toast.LENGTH_SHORT).show()
                        }
                        view.complete()
                        // Logs the whole result before the code check.
                        Logcat.d("t = " + t)
                        // On code "1000" the server message is passed to showErrorMessage; other
                        // codes get only the toast above.
                        if (t!!.code.equals("1000")){
                            view.showErrorMessage(t!!.message!!)
                        }

                    }

                }))
    }

}
