/*
 * Stand-in for Anko's sdk27-coroutines module (served in no version): a long-click listener.
 * The handler runs on the main thread, where Android delivers the click.
 */
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onLongClick(returnValue: Boolean = false, handler: (v: View?) -> Unit) {
    setOnLongClickListener { v ->
        handler(v)
        returnValue
    }
}
