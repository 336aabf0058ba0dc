package com.prilelor.ui.fragment

import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.LaundryBean
import org.tormevel.base.http.HttpResult

/**
 * Result of one getProducting section request (product$noPay / noStart / use / recommend); it
 * keeps the fragment whose sections the reply goes into.
 */
internal abstract class ProductingCallback(val fragment: IndexFragment) :
    HttpResultCall<HttpResult<List<LaundryBean>>>()
