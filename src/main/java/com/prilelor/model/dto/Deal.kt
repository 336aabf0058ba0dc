/*
 * Deal with a string id and integer bid floor, both defaulted.
 */
package com.prilelor.model.dto

data class Deal constructor(
    var id:String ="",
    var bidfloor:Int = 0
)
