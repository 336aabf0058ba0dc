package com.prilelor.http.exception

/**
 * An error of a request, as ExceptionEngine.toApiException makes it: the original throwable is the
 * cause, code is one of the ERROR values (or the server's own code), and displayMessage is the text
 * shown to the user.
 */
class ApiException(throwable: Throwable, val code: Int) : Exception(throwable) {
    var displayMessage: String? = null
}
