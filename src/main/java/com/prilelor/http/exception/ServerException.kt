package com.prilelor.http.exception

/**
 * An error that the server reported itself, with its own code and message; ExceptionEngine passes
 * both on unchanged.
 */
class ServerException(val code: Int, val msg: String?) : RuntimeException(msg)
