/*
 * Applies an ad result to the in-use list entry. It stores the first ad in the shared ObjectRef
 * and attaches it, with a 1000 by 200 request map, to every item named "正在使用". It then refreshes
 * the recommend adapter and, when the ad has pm URLs, reports them with the same size macros in a
 * coroutine.
 */
package com.prilelor.ui.fragment

import com.prilelor.model.dto.AdDto
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.listener.reportUrlsWithMacros
import com.prilelor.utils.AdListener
import com.prilelor.utils.initRequestMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tormevel.base.http.HttpResult

internal class ProductingAdListener(private val callback: ProductingCallback,
        private val adRef: Ref.ObjectRef<AdDto?>) : AdListener {

    override fun onAdResult(result: HttpResult<SspAdDto>?) {
        val ads = result?.data?.ads
        // A null result, null data, a null ads list and an empty list all fall to the else branch
        // and change nothing.
        when (ads.isNullOrEmpty()) {
            false -> {
                // Writing into the ObjectRef lets any code holding the same reference read the
                // chosen ad after this callback.
                adRef.element = result?.data?.ads?.get(0)
                callback.fragment.mutableList?.forEach {
                    when (it.name.equals("正在使用")) {
                        true -> {
                            // Each matching item receives the ad plus width 1000 and height 200
                            // for macro substitution.
                            it.setAdDto(adRef.element).setAdMap(initRequestMap.also {
                                it["__REQ_WIDTH__"] = "1000"
                                it["__REQ_HEIGHT__"] = "200"
                            })
                        }
                        else -> {}
                    }
                }
                // The adapter is refreshed even when no item matched the name.
                callback.fragment.showRecommendAdapter()
                when (adRef.element?.pm.isNullOrEmpty()) {
                    false -> {
                        GlobalScope.launch {
                            // The report uses the same 1000 by 200 size as the item's map, so the
                            // reported macros match what the item carries.
                            val requestMap = initRequestMap.also {
                                it["__REQ_WIDTH__"] = "1000"
                                it["__REQ_HEIGHT__"] = "200"
                            }
                            reportUrlsWithMacros(adRef.element?.pm, requestMap)
                        }
                    }
                    else -> {}
                }
            }
            else -> {}
        }


    }
}
