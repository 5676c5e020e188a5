/*
 * Lets the user type a location by hand and passes the parsed LatLong to the hosting context,
 * which must implement LocationListener. newInstance stores an optional starting location in the
 * arguments. onCreateDialog fills the fields from it and builds the dialog, and the inherited
 * watcher keeps the set button disabled until both fields parse within range.
 */
package com.galbetro.navigator

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import org.mapsforge.core.model.LatLong

class ManualLocationDialogFragment : LocationDialogFragment() {

    private lateinit var listener: LocationListener

    interface LocationListener {
        fun onLocationSet(location: LatLong)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement LocationListener, this cast throws when the fragment
        // attaches.
        listener = context as LocationListener
    }

    companion object {
        /**
         * A null location leaves the arguments empty, so the fields start blank and the positive
         * button starts disabled.
         */
        fun newInstance(location: LatLong?): ManualLocationDialogFragment {
            val args = Bundle()
            if (location != null) {
                args.putDouble("initialLatitude", location.latitude)
                args.putDouble("initialLongitude", location.longitude)
            }
            val fragment = ManualLocationDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val hasInitialValues get() =
        arguments != null && !initialLatitude.isNaN() && !initialLongitude.isNaN()

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LayoutInflater.from(mainActivity).inflate(R.layout.location_dialog, null)
        latitude = layout.findViewById<EditText>(R.id.latitude)!!
        longitude = layout.findViewById<EditText>(R.id.longitude)!!

        if (hasInitialValues) {
            latitude.setText(initialLatitude.toString())
            longitude.setText(initialLongitude.toString())
        }

        val builder = AlertDialog.Builder(mainActivity).apply {
            setView(layout)
            // Parsing cannot throw here because the button is enabled only while
            // hasValidCoordinate holds.
            setPositiveButton(getString(R.string.set_location)) { _, _ ->
                val location = LatLong(
                        latitude.stringValue.toDouble(),
                        longitude.stringValue.toDouble())
                listener.onLocationSet(location)
            }
            setNegativeButton(R.string.cancel, null)
        }
        // The watchers are attached after setText, so pre-filling the fields does not run the
        // watcher before the fragment's dialog exists.
        latitude.addTextChangedListener(watcher)
        longitude.addTextChangedListener(watcher)
        return builder.create()
    }
}
