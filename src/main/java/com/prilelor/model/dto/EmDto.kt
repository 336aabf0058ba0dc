/*
 * Holds five mutable string lists; as a data class, its equality compares them by content.
 */
package com.prilelor.model.dto

data class EmDto(
    var e1: List<String>,
    var e2: List<String>,
    var e3: List<String>,
    var e4: List<String>,
    var e5: List<String>,
)
