/*
 * Drives a contextual action bar for drawing annotations: while it is shown, the shared state's
 * isAnnotating flag is true, and it goes back to false when the mode ends. The bar's one handled
 * menu action empties the shared annotations.
 */
package com.galbetro.navigator

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

class AnnotationMode(private val state: NavigatorState) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.setTitle(R.string.annotation_mode_title)
        mode.setSubtitle(R.string.annotation_mode_subtitle)
        mode.menuInflater.inflate(R.menu.menu_annotation, menu)
        state.isAnnotating.set(true)
        return true
    }

    /**
     * Returning false tells the framework the menu was not changed, so nothing is redone when the
     * mode is invalidated.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onDestroyActionMode(mode: ActionMode) {
        state.isAnnotating.set(false)
    }

    /**
     * Only the clear action is consumed; any other item returns false so it is left unhandled.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) =
        when (item.itemId) {
            R.id.action_clear_annotations -> {
                state.annotations.clear()
                true
            }
            else -> false
        }

}
