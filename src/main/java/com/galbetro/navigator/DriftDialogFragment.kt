/*
 * Lets the user set a drift speed, take the direction, or remove the drift. Speed buttons come
 * from the base class, and the direction and remove buttons are wired here. Each choice is passed
 * to the host at once. The dialog closes only after both a speed and a direction have been picked,
 * in either order, while remove closes it at once.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

class DriftDialogFragment : SpeedDialogFragment() {

    /**
     * Twenty values from 0.1 to 2.0 in steps of 0.1; there is no zero, because clearing the drift
     * goes through the remove button.
     */
    override val speeds = doubleArrayOf(
        0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8,
        1.9, 2.0
    )
    private lateinit var listener: DriftListener
    /**
     * These flags belong to this dialog instance, so each newly shown dialog needs both choices
     * again.
     */
    private var directionSelected = false
    private var speedSelected = false

    /**
     * Picking a speed first sends it to the host and leaves the dialog open; clicking direction
     * afterwards dismisses it. Picking another speed meanwhile just sends the new value.
     */
    override fun speedClickListener(speed: Double) = object : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onDriftSpeedSet(speed)
            speedSelected = true
            if (directionSelected) {
                dismiss()
            }
        }
    }

    /**
     * The callback carries no value, so the host supplies the direction itself.
     */
    private val directionClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onDriftDirectionSet()
            directionSelected = true
            if (speedSelected) {
                dismiss()
            }
        }
    }

    /**
     * Closes no matter which choices were made before.
     */
    private val removeClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onDriftReset()
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = getLayout(R.layout.drift_dialog)

        // Throws at dialog creation if the layout lacks this button.
        val directionButton: View = layout.findViewById<View>(R.id.set_drift_direction)!!
        directionButton.setOnClickListener(directionClickListener)

        val removeButton: View = layout.findViewById<View>(R.id.remove_drift)!!
        removeButton.setOnClickListener(removeClickListener)

        return AlertDialog.Builder(activity)
            .setView(layout)
            .create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement DriftListener, or this cast throws ClassCastException.
        listener = context as DriftListener
    }

    interface DriftListener {
        fun onDriftSpeedSet(speed: Double)

        fun onDriftDirectionSet()

        fun onDriftReset()
    }
}
