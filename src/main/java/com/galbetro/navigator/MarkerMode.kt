/*
 * Defines the contextual action bar used for marker handling. While the mode is active it keeps
 * NavigatorState.isMarking set, turning it on at creation and off at destruction. Each menu item
 * opens a dialog fragment.
 */
package com.galbetro.navigator

import android.app.FragmentManager
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

class MarkerMode(
        private val state: NavigatorState,
        private val fragmentManager: FragmentManager
) : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.setTitle(R.string.marker_mode_title)
        mode.setSubtitle(R.string.marker_mode_subtitle)
        mode.menuInflater.inflate(R.menu.menu_marker, menu)
        state.isMarking.set(true)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false reports that the menu needs no update after creation.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            // Built without arguments, this dialog opens empty in add mode.
            R.id.action_enter_coordinates -> MarkerDialogFragment().show(fragmentManager, "MarkerDialogFragment")
            R.id.action_edit_existing_markers -> SelectMarkerDialogFragment().show(fragmentManager, "SelectMarkerDialogFragment")
            R.id.action_remove_markers -> RemoveMarkersDialogFragment().show(fragmentManager, "RemoveMarkersDialogFragment")
        }
        // The mode is not finished here, so it stays open after any dialog is shown.
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        state.isMarking.set(false)
    }
}
