package com.galbetro.navigator

import android.widget.EditText

val EditText.stringValue get() = text.toString()
/**
 * Throws NumberFormatException on empty or non-numeric text.
 */
val EditText.doubleValue get() = stringValue.toDouble()
