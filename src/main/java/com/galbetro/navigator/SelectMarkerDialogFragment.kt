/*
 * Lists the names of the host activity's markers, and tapping a name opens MarkerDialogFragment
 * for that marker.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

class SelectMarkerDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.select_editable_marker)
                .setItems(markers.names()
                        , { _, which -> MarkerDialogFragment.newInstance(which).show(fragmentManager, "MarkerDialogFragment") })
        return builder.create()
    }

    /**
     * The cast throws ClassCastException unless the fragment is hosted by MainActivity.
     */
    private val markers: Markers
        get() = (activity as MainActivity).state.markers
}
