package com.prilelor.ui.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The list layout of the mode list (ChoseModeActivity) and of the picked-image strip
 * (OpenPublishActivity): a vertical LinearLayoutManager whose orientation the caller may change.
 */
open class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false)
