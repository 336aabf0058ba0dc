/*
 * Shows an about screen. A server call made through requestHttpNo, which opens no loading dialog,
 * fills content_company with the returned text. The version label is drawn in a font bundled in
 * assets. A long press on the logo opens a dialog that reads the current longitude and latitude
 * from LocationUtils.BaiDuLocation and closes from its only button.
 */
package com.prilelor.activity

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.dto.Dto
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.LocationUtils
import com.prilelor.utils.app.a
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import rx.Observable

@Layout(R.layout.activity_about_us)
class AboutUsActivity:AppActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.about_title)

        // 获取介绍信息
        val request = requestHttpNo(HttpApiService::class.java,
                "app\$about",
                arrayOf(),
                arrayOf()) as Observable<HttpResult<Dto>>
        request.subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext,mProgressDialog)
        {
            override fun onCompleted(t: HttpResult<*>?)
            {
                // The Kotlin string "\\r\\n" becomes the regex \r\n, so only carriage-return plus
                // line-feed pairs are removed: "a\r\nb" becomes "ab", while a lone "\n" stays.
                findViewById<TextView>(R.id.content_company)?.text = (t?.data as String).replace("\\r\\n".toRegex(), "")
            }
        })

        // createFromAsset throws when DINCond-Bold.otf is absent from assets, so the file must
        // ship with the app.
        val typeFace = Typeface.createFromAsset(assets, "DINCond-Bold.otf")
        findViewById<TextView>(R.id.version)?.setTypeface(typeFace)
        findViewById<TextView>(R.id.version)?.setText("v:" + a(applicationContext))
        findViewById<ImageView>(R.id.logo).setOnLongClickListener(
                object : View.OnLongClickListener{
                    override fun onLongClick(v: View?): Boolean
                    {
                        AlertDialog.Builder(this@AboutUsActivity)
                                .setMessage("longitude = " + LocationUtils.BaiDuLocation.getLocation().lontitude +
                                        ",latitude = " + LocationUtils.BaiDuLocation.getLocation().latitude)
                                .setPositiveButton("sure", { dialog, _ ->
                                    dialog.dismiss()
                                }).create().show()
                        // Returning false leaves the long press unconsumed.
                        return false
                    }
                })
    }
}
