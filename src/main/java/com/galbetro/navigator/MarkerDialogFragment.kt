/*
 * Shows a dialog for adding a new marker or editing an existing one, and reports the entered name
 * and coordinates to the host activity through MarkerListener. The two newInstance factories store
 * either a marker index (edit mode) or a starting location and name (prefilled add mode) in the
 * fragment arguments. If neither is given, as with a no-argument constructor, the dialog opens
 * empty in add mode. onCreateDialog binds the fields, prefills them from the arguments or the
 * stored marker list, and wires the positive button to the matching listener callback.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import org.mapsforge.core.model.LatLong

class MarkerDialogFragment : LocationDialogFragment() {
    /**
     * Set in onAttach by casting the host context, so any host activity that does not implement
     * MarkerListener fails there with a ClassCastException.
     */
    private lateinit var listener : MarkerListener
    private lateinit var name: EditText

    interface MarkerListener {
        fun onAddMarker(location: LatLong, name: String)
        fun onEditMarker(index: Int, location: LatLong, name: String)
    }

    companion object {
        fun newInstance(markerIndex: Int): MarkerDialogFragment {
            val args = Bundle()
            args.putInt("markerIndex", markerIndex)
            val fragment = MarkerDialogFragment()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(location: LatLong, initialName: String): MarkerDialogFragment {
            val args = Bundle()
            args.putDouble("initialLatitude", location.latitude)
            args.putDouble("initialLongitude", location.longitude)
            args.putString("initialName", initialName)
            val fragment = MarkerDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as MarkerListener
    }

    // Editing an existing marker when a marker index was passed in the arguments
    private fun isEditing(): Boolean {
        return (arguments != null && getMarkerIndex() != -1)
    }

    private fun getInitialName(): String? {
        return arguments!!.getString("initialName")
    }

    private fun getMarkerIndex(): Int {
        // -1 is the sentinel for "no index stored", which isEditing relies on; a valid index must
        // therefore be zero or more.
        return arguments!!.getInt("markerIndex", -1)
    }

    private fun hasInitialValues(): Boolean {
        // A prefilled add needs all three values: a present name and both initial coordinates not
        // NaN; otherwise the fields stay blank.
        return (arguments != null && getInitialName() != null
                && !initialLatitude.isNaN() && !initialLongitude.isNaN())
    }

    private fun prefill() {
        val markers: Markers = mainActivity.state.markers
        if (isEditing()) {
            // The stored index is used directly, so it must still be in range of the marker list
            // when the dialog is built.
            val marker: Markers.MapMarker = markers[getMarkerIndex()]
            name.setText(marker.name)
            latitude.setText(marker.location.latitude.toString())
            longitude.setText(marker.location.longitude.toString())
        } else if (hasInitialValues()) {
            name.setText(getInitialName())
            latitude.setText(initialLatitude.toString())
            longitude.setText(initialLongitude.toString())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(mainActivity)
        val dialogView = inflater.inflate(R.layout.marker_dialog, null)

        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialog_title)!!
        dialogTitle.setText(if (isEditing()) R.string.edit_marker else R.string.add_marker)

        // These fields must be bound before prefill runs, since prefill writes into them.
        name = dialogView.findViewById<EditText>(R.id.marker_name)!!
        latitude = dialogView.findViewById<EditText>(R.id.latitude)!!
        longitude = dialogView.findViewById<EditText>(R.id.longitude)!!

        prefill()

        val builder: AlertDialog.Builder = AlertDialog.Builder(mainActivity)
        builder.setView(dialogView)
        val actionName = if (isEditing()) R.string.edit else R.string.add
        builder.setPositiveButton(actionName
        ) { _: DialogInterface?, _: Int ->
            val location = LatLong(latitude.doubleValue, longitude.doubleValue)
            val name = name.stringValue
            // The mode is checked again at click time from the arguments, so a marker index
            // chooses edit even if initial values are also present.
            if (isEditing()) {
                listener.onEditMarker(getMarkerIndex(), location, name)
            } else {
                listener.onAddMarker(location, name)
            }
        }
        builder.setNegativeButton(R.string.cancel, null)

        // Watchers are attached after prefill, so the prefilled text does not pass through them.
        latitude.addTextChangedListener(watcher)
        longitude.addTextChangedListener(watcher)

        return builder.create()
    }
}
