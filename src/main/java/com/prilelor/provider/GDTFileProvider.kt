/*
 * Subclasses androidx FileProvider without overrides, inheriting all its behavior unchanged.
 */
package com.prilelor.provider

import androidx.core.content.FileProvider

class GDTFileProvider : FileProvider() {

}
