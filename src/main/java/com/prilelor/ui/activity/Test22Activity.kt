/*
 * As soon as it is created, it opens PaySuccessActivity with a fixed order id and amount in the
 * mOrderId and moneyStr extras; it never sets a layout of its own.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.prilelor.model.dto.SspAdDto3

class Test22Activity  : AppCompatActivity() {
    val TAG = "Test22Activity"

    var item: SspAdDto3 = SspAdDto3()

    private fun startPaySuccess() {
        val intent = Intent(this, PaySuccessActivity::class.java)

        intent.putExtra("mOrderId","17292142")
        intent.putExtra("moneyStr","0.30")
        startActivity(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.startPaySuccess()
    }
}
