/*
 * Declares an empty utility class with no fields or methods.
 */
package com.prilelor.utils;

public class PermissionUtils {
}
