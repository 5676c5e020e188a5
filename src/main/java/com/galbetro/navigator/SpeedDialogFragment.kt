/*
 * Base dialog that offers a fixed set of speeds as buttons split over two columns. Subclasses
 * supply speeds and a click listener per speed, and build their content with getLayout from a
 * layout resource that contains left_column and right_column.
 */
package com.galbetro.navigator

import android.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import java.util.Locale

abstract class SpeedDialogFragment : DialogFragment() {
    protected abstract val speeds: DoubleArray

    protected abstract fun speedClickListener(speed: Double): View.OnClickListener

    private fun speedButton(speed: Double): Button {
        val speedButton = Button(activity)
        // Locale.US keeps a dot as the decimal mark, so 5.0 becomes "5.0 kn" whatever the device
        // locale.
        speedButton.text = String.format(Locale.US, "%.1f kn", speed)
        speedButton.setOnClickListener(speedClickListener(speed))
        return speedButton
    }

    private fun populateSpeeds(layout: View) {
        var s = 0
        val leftColumn = layout.leftColumn()
        // The left column gets the first size/2 speeds by integer division, and the right column
        // gets the rest: with 5 speeds, 2 go left and 3 go right.
        while (s < speeds.size / 2) {
            leftColumn.addView(speedButton(speeds[s]))
            s++
        }
        val rightColumn = layout.rightColumn()
        while (s < speeds.size) {
            rightColumn.addView(speedButton(speeds[s]))
            s++
        }
    }

    protected fun getLayout(resource: Int): View {
        val layout = LayoutInflater.from(activity).inflate(resource, null)
        populateSpeeds(layout)
        return layout
    }
}

/**
 * Throws if the inflated view has no left_column, because the cast rejects null.
 */
fun View.leftColumn(): LinearLayout = findViewById<LinearLayout>(R.id.left_column) as LinearLayout

fun View.rightColumn(): LinearLayout = findViewById<LinearLayout>(R.id.right_column) as LinearLayout
