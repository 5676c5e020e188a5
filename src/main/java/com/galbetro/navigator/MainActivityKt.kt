package com.galbetro.navigator

import android.app.Activity
import android.support.annotation.IdRes
import android.view.View

/**
 * Returns null instead of propagating IllegalStateException. T is inferred from the call site.
 */
private fun <T : View> Activity.safeFind(@IdRes id: Int): T? = try {
    findViewById(id)
} catch (e: IllegalStateException) {
    null
}
