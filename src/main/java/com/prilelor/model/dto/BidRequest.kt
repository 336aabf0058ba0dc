/*
 * Mutable data holder for a request: an id, a version, a secure flag, and optional imps, device,
 * app and user objects.
 */
package com.prilelor.model.dto

data class BidRequest(
    var id: String = "",
    var api_ver: String = "2.0",
    var imps: Array<Imp>? = null,
    var device: Device? = null,
    var app: App? = null,
    var user: User? = null,
    var secure: Int = 0,
) {
    /**
     * Replaces the generated data-class text with one field per line; trimIndent strips the shared
     * leading indentation, and a null nested object prints as null.
     */
    override fun toString(): String {
        return """
            id       = $id,
            api_ver  = $api_ver,
            imps     = ${imps?.toString()},
            device   = ${device?.toString()},
            app      = ${app?.toString()},
            user     = ${user?.toString()},
            secure   = $secure  ,
        """.trimIndent()
    }
}
