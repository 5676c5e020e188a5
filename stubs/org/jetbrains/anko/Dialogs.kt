/*
 * Stand-in for Anko (org.jetbrains.anko, served in no version): the alert builders, the selector
 * and the long toast that the app calls, over Android's own dialogs and toasts.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

/**
 * Unlike Anko's AlertBuilder, where the message is a settable property and a title, icon, items
 * and string-text positive buttons are also members, this stub sets the message by a call and
 * offers only these members.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    fun message(message: CharSequence)
    fun positiveButton(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(text: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        negativeButton(ctx.getString(textResource), onClicked)
    fun onCancelled(handler: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

typealias AlertBuilderFactory<D> = (Context) -> AlertBuilder<D>

/** Builds on Android's own AlertDialog. */
class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    fun title(title: CharSequence) { builder.setTitle(title) }
    override fun message(message: CharSequence) { builder.setMessage(message) }

    override fun positiveButton(textResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(textResource) { dialog, _ -> onClicked(dialog) }
    }
    override fun negativeButton(text: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) }
    }
    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }
    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder<AlertDialog>.() -> Unit)? = null): AlertBuilder<AlertDialog> =
    AndroidAlertBuilder(this).apply {
        if (title != null) title(title)
        message(message)
        init?.invoke(this)
    }

/**
 * Anko's version also takes an optional title resource; this stub has none, so such dialogs get no
 * title.
 */
fun Context.alert(messageResource: Int, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null) =
    alert(getString(messageResource), null, init)

fun <D : DialogInterface> Context.alert(factory: AlertBuilderFactory<D>, messageResource: Int,
                                        init: (AlertBuilder<D>.() -> Unit)? = null): AlertBuilder<D> =
    factory(this).apply {
        message(getString(messageResource))
        init?.invoke(this)
    }

fun Context.selector(title: CharSequence?, items: List<CharSequence>, onClick: (DialogInterface, Int) -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
        .show()
}

fun Context.longToast(text: CharSequence): Toast = Toast.makeText(this, text, Toast.LENGTH_LONG).apply { show() }
