/*
 * Reports the first ad's pm URLs through reportUrlsWithMacros, filling macros from the index
 * fragment's track params.
 */
package com.prilelor.ui.fragment

import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.listener.reportUrlsWithMacros

class AdImpressionReporter(
    private val listener: AdsConfigAdListener,
    private val adDto: SspAdDto
) {

    fun report() {
        reportUrlsWithMacros(adDto.ads[0].pm, listener.callback.parent.fragment.getTrackParams())
    }

}
