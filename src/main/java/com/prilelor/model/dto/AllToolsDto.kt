/*
 * Groups a category label with its list of tool entries; both may be null.
 */
package com.prilelor.model.dto

class AllToolsDto : Dto() {
    var category: String? = null
    var list: List<AllToolsSubDto>? = null
}
