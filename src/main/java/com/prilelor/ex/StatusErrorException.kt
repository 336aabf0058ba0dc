/*
 * An exception type that carries only a message, with no cause.
 */
package com.prilelor.ex

class StatusErrorException(message: String) : Exception(message)
