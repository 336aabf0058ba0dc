/*
 * A tool entry with a nullable name and resource id.
 */
package com.prilelor.model.dto

class AllToolsSubDto() : Dto() {
    var name: String? = null
    var resId: Int? = null

    /**
     * Calls the empty constructor first, then assigns both values.
     */
    constructor(name: String?,resId: Int?):this(){
        this.name=name
        this.resId=resId
    }
}
