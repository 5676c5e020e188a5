/*
 * Covers the way into the app and the main screen's first state. The launch activity requests
 * PERMISSIONS, opens MainActivity and finishes once all three are granted, or shows a dialog whose
 * button finishes it when any one is refused. MainActivity shows an error dialog when the map
 * folder cannot be made, and otherwise shows dash placeholders that follow the shared state.
 * Robolectric shadows stand in for the permission requests, started activities and the latest
 * dialog.
 */
package com.galbetro.navigator

import android.content.pm.PackageManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.layer.renderer.TileRendererLayer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun grantedPermissionsOpenMainActivityAndFinishTheGate() {
        val gate = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val request = shadowOf(gate).lastRequestedPermission
        // The gate asks for exactly PERMISSIONS, in order, in one request.
        assertEquals(PERMISSIONS.toList(), request.requestedPermissions.toList())
        // Granting all three through the request's own code is what lets the gate start
        // MainActivity.
        gate.onRequestPermissionsResult(request.requestCode, PERMISSIONS, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        assertEquals(MainActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
        assertTrue(gate.isFinishing)
    }

    @Test
    fun permissionsAlreadyGrantedGoStraightOn() {
        // Granting before setup means the gate should start MainActivity without asking at all.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(*PERMISSIONS)
        val gate = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertNull(shadowOf(gate).lastRequestedPermission)
        assertEquals(MainActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedPermissionShowsTheDialogWhoseCloseFinishes() {
        val gate = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val request = shadowOf(gate).lastRequestedPermission
        // A single denial among three results is enough to stop the app from opening.
        val results = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
        gate.onRequestPermissionsResult(request.requestCode, PERMISSIONS, results)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(gate.getString(R.string.permissions_not_granted),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The refusal dialog must not be accompanied by a start of MainActivity.
        assertNotEquals(MainActivity::class.java.name, shadowOf(gate).nextStartedActivity.component?.className)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(gate.isFinishing)
    }

    @Test
    fun aMapFolderThatCannotBeMadeShowsTheDialogAndCloseEndsTheScreen() {
        NavigatorFileUtils.mapDir.parentFile!!.mkdirs()
        // Putting a plain file where the map folder belongs makes creating the folder fail.
        NavigatorFileUtils.mapDir.writeText("a file where the folder belongs")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(main.get().getString(R.string.error_map_directory_message),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.get().isFinishing)
        // The activity is walked through the rest of its lifecycle after it has finished.
        main.pause().stop().destroy()
    }

    @Test
    fun mainScreenShowsPlaceholdersAndFollowsTheState() {
        val main = launch().get()
        val drawerLayout = main.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        assertNotNull(drawerLayout.findViewById(R.id.map_view))
        assertNotNull(drawerLayout.findViewById(R.id.drawer_view))
        assertNotNull(main.findViewById(R.id.action_mark_location))
        val map = main.findViewById<NavigatorMapView>(R.id.map_view)!!
        // The map view is created with a tile renderer layer for the base map.
        assertTrue(map.layerManager.layers.any { it is TileRendererLayer })

        // With no data, location shows a dash on each of its two lines and the other readouts show
        // a single dash.
        assertEquals("—\n—", main.text(R.id.location))
        assertEquals("—", main.text(R.id.depth))
        assertEquals("—", main.text(R.id.temperature))
        assertEquals("00:00", main.text(R.id.timer))
        assertEquals("SOS", sosText(main))
        assertEquals("Rotate map", main.text(R.id.action_toggle_map_rotation))
        assertEquals("Hide track", main.text(R.id.action_toggle_show_track))
        assertEquals("Set location", main.text(R.id.action_set_location))

        main.state.location.set(LatLong(1.5, -2.25))
        main.state.depth.set(12.34)
        main.state.temperature.set(18.0)
        main.state.course.set(45f)
        main.state.isMapRotating.set(true)
        main.state.showTrack.set(false)
        main.state.manualLocation.set(LatLong(1.5, -2.25))
        // Every state change is made first, and the views are read only after idle.
        idle()
        // Location shows five decimals per line; 12.34 m of depth rounds to one decimal as "12.3
        // m".
        assertEquals("1.50000\n-2.25000", main.text(R.id.location))
        assertEquals("12.3 m", main.text(R.id.depth))
        assertEquals("18.0 °C", main.text(R.id.temperature))
        assertEquals("45°", main.text(R.id.course))
        // Setting a manual location turns the source label to "Manual" and the location action
        // into "Remove location".
        assertEquals("Manual", sourceLabel(main))
        assertEquals("North up", main.text(R.id.action_toggle_map_rotation))
        assertEquals("Show track", main.text(R.id.action_toggle_show_track))
        assertEquals("Remove location", main.text(R.id.action_set_location))
        // None of these state changes opens the drawer.
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START))
    }
}
