/*
 * Data class naming an app by name, bundle and version, all defaulting to empty strings.
 */
package com.prilelor.model.dto

data class App(
    var name: String = "",
    var bundle: String = "",
    var version: String = ""
) {
    /**
     * Replaces the generated toString with three name = value lines; trimIndent drops the shared
     * indent and the blank first and last lines.
     */
    override fun toString(): String {
        return """
            name = $name
            bundle = $bundle
            version = $version
        """.trimIndent()
    }
}
