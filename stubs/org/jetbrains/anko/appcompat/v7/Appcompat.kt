/*
 * Stand-in for Anko's appcompat-v7 module (served in no version): an alert builder factory over
 * the support library's AlertDialog.
 */
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AlertBuilderFactory

/**
 * Unlike Anko's appcompat builder, this stub has no title setter, so dialogs built through
 * Appcompat show no title.
 */
class AppcompatAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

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

val Appcompat: AlertBuilderFactory<AlertDialog> = ::AppcompatAlertBuilder
