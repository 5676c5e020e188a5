/*
 * Base for dialogs with latitude and longitude fields. Subclasses assign the two EditTexts and
 * attach watcher, and the positive button is then enabled only while hasValidCoordinate holds,
 * checked once in onStart and again after every edit.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.app.DialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

open class LocationDialogFragment : DialogFragment() {

    protected lateinit var latitude: EditText
    protected lateinit var longitude: EditText

    // Enables the positive button only while the fields hold a valid coordinate
    protected val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable) {
            // Looked up through the fragment's dialog, so this must only run once the AlertDialog
            // exists.
            val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.isEnabled = hasValidCoordinate
        }
    }

    protected val mainActivity get() = activity as MainActivity

    /**
     * Bounds are inclusive, so 90.0 and -180.0 are valid. Empty or non-numeric text, and NaN,
     * count as invalid.
     */
    protected val hasValidCoordinate get() = try {
        latitude.doubleValue.let { it >= -90.0 && it <= 90.0 } &&
                longitude.doubleValue.let { it >= -180.0 && it <= 180.0 }
    } catch (e: NumberFormatException) {
        false
    }

    /**
     * NaN is the default when the key is absent, and subclasses read it as no initial value.
     */
    protected val initialLatitude get() = arguments.getDouble("initialLatitude", Double.NaN)
    protected val initialLongitude get() = arguments.getDouble("initialLongitude", Double.NaN)

    override fun onStart() {
        super.onStart()
        val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        // Sets the starting state, covering pre-filled values that no edit has checked yet.
        button.isEnabled = hasValidCoordinate
    }
}

val EditText.stringValue get() = text.toString()
/**
 * Throws NumberFormatException on empty or non-numeric text such as "" or "12a";
 * hasValidCoordinate catches it.
 */
val EditText.doubleValue get() = stringValue.toDouble()
