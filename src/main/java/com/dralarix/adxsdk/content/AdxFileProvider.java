/*
 * FileProvider subclass with no added behavior, giving the SDK its own provider class.
 */
package com.dralarix.adxsdk.content;

import androidx.core.content.FileProvider;

public class AdxFileProvider extends FileProvider {
}
