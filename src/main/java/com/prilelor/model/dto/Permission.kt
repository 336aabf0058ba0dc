/*
 * Pairs a permission name with its description, both defaulting to empty strings.
 */
package com.prilelor.model.dto

data class Permission(var name:String="",var desc:String="")
