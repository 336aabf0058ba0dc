/*
 * Holds account name, password and auth code, each defaulting to an empty string, plus optional
 * type and autoLogin.
 */
package com.prilelor.dto

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

class RegistBean constructor(
    @NotNull var accountName: String = "",
    @NotNull var password: String = "",
    @NotNull var authCode: String = ""
) : Dto() {
    @Nullable var type: String? = null
    @Nullable var autoLogin: String? = null
}
