/*
 * Lets the user pick one speed from a fixed list. The SpeedDialogFragment base class builds the
 * speed_dialog layout from the speeds array. Choosing a speed passes it to the host activity and
 * closes the dialog.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

class DivingSpeedDialogFragment : SpeedDialogFragment() {

    /**
     * The values go up in steps that get larger with speed, so low speeds can be set finely; 0.0
     * is a valid choice.
     */
    override val speeds = doubleArrayOf(
        0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5,
        5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 15.0, 20.0, 25.0, 30.0
    )

    override fun speedClickListener(speed: Double) = object : View.OnClickListener {
        override fun onClick(it: View) {
            listener.onSpeedSet(speed)
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setView(getLayout(R.layout.speed_dialog))
            .create()
    }

    /**
     * Set in onAttach, so click handlers work only after the fragment has been attached.
     */
    private lateinit var listener: SpeedListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement SpeedListener, or this cast throws ClassCastException.
        listener = context as SpeedListener
    }

    interface SpeedListener {
        fun onSpeedSet(speed: Double)
    }
}
