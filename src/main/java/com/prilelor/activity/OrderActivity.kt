package com.prilelor.activity

import android.os.Bundle

import com.prilelor.R
import com.prilelor.fragment.OrderFragment
import com.prilelor.utils.getStringFormatted

import org.tormevel.base.annotation.Layout

@Layout(R.layout.activity_order)
class OrderActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(R.string.bar_order.getStringFormatted())

        // A recreated activity already has its OrderFragment restored, so adding another here
        // would stack a duplicate.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()?.add(R.id.framelayout,OrderFragment(),"OrderFragment")?.commit()
    }
}
