/*
 * Shows a multi-choice dialog of marker names and removes either the checked markers or all
 * markers. A BooleanArray, indexed like markers.names() and all false at first, records each tick.
 * Remove selected passes the array to removeMultiple, Remove all calls removeAll, and Cancel only
 * dismisses. Markers come from the hosting MainActivity's state, so the dialog needs that
 * activity.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle

class RemoveMarkersDialogFragment : DialogFragment() {
    private val markers: Markers
        get() = (activity as MainActivity).state.markers

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Sized from markers.size so its indexes line up with the names shown in the list.
        val removable = BooleanArray(markers.size)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.select_markers_to_remove)
        builder.setMultiChoiceItems(markers.names(), removable,
                object : DialogInterface.OnMultiChoiceClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
                        removable[which] = isChecked
                    }
                })
        builder.setPositiveButton(R.string.remove_selected, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                markers.removeMultiple(removable)
            }
        })
        builder.setNeutralButton(R.string.remove_all, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                markers.removeAll()
            }
        })
        builder.setNegativeButton(R.string.cancel, null)
        return builder.create()
    }
}
