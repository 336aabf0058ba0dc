/*
 * Shows a text page titled by the intent's "title" extra, with a body fetched from the server call
 * picked by the "type" extra. requestHttp opens the loading dialog first. A reply with code "1000"
 * puts its data into the agreement view; any other code hands the message to a.
 */
package com.prilelor.activity

import android.os.Bundle
import android.widget.TextView
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.a
import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import rx.Observable

@Layout(R.layout.activity_agreement)
class AgreementActivity : AppActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // 设置动态标题
        val title = intent.getStringExtra("title")
        setCustomTitle(title)
        val type = intent.getIntExtra("type", 1)

        // A missing "type" extra defaults to 1 and selects app$help, where the backslash only
        // keeps the dollar sign literal; any other value, such as 2, selects serviceTerms.
        val apiName = if (type ==1) {
            "app\$help"
        } else {
            "serviceTerms"
        }
        // 根据类型去拿相对应的内容
        val request = requestHttp(HttpApiService::class.java,
                apiName,
                arrayOf(),
                arrayOf()) as Observable<HttpResult<String>>
        request.subscribe(object : HttpResultCall<HttpResult<String>>(this@AgreementActivity, mProgressDialog)
        {
            override fun onCompleted(t: HttpResult<String>?)
            {
                if (t?.code?.equals("1000")!!)
                {
                    findViewById<TextView>(R.id.agreement)?.text = (t.data)
                }
                else
                {
                    a(t?.message)
                }
            }
        })
    }
}
