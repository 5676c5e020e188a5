/*
 * Robolectric tests of marker handling on a wide screen: adding markers by tapping the map, by
 * typed coordinates or at the current location, editing and removing them, the go-to-marker line
 * and text, and CSV export and import. Each test starts the app with launch, works the marker
 * dialogs through the helpers below, which idle the looper after each step, and checks
 * NavigatorState.markers against the marker layers on the map.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.layer.overlay.Marker
import org.mapsforge.map.layer.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp")
class MarkersTest {
    private fun AlertDialog.field(id: Int) = findViewById<EditText>(id)!!

    private fun AlertDialog.type(id: Int, text: String) {
        field(id).setText(text)
        idle()
    }

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idle()
    }

    /**
     * UserMarker is a Marker too, so it is filtered out to count only the user's markers.
     */
    private fun markerLayers(main: MainActivity) =
            main.mapView().layerManager.layers.filter { it is Marker && it !is UserMarker }

    @Test
    fun tapInMarkerModeAddsALabelledMarkerThere() {
        val main = launch().get()
        main.tap(R.id.action_edit_markers)
        assertTrue(main.state.isMarking.get())
        // In marker mode a touch down alone opens the add dialog, prefilled with the next default
        // name and the coordinates the map projection gives for the touched pixel.
        main.touchMap(MotionEvent.ACTION_DOWN, 260f, 145f)
        val dialog = latestAlert()
        assertEquals(main.getString(R.string.add_marker), dialog.findViewById<TextView>(R.id.dialog_title)!!.text.toString())
        assertEquals("Marker 1", dialog.field(R.id.marker_name).text.toString())
        val tapped = main.mapView().mapViewProjection.fromPixels(260.0, 145.0)!!
        assertEquals(tapped.latitude, dialog.field(R.id.latitude).text.toString().toDouble(), 1e-9)
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("Marker 1"), main.state.markers.names().toList())
        assertEquals(tapped.longitude, main.state.markers[0].location.longitude, 1e-9)
        assertEquals(tapped, (markerLayers(main).single() as Marker).latLong)
    }

    @Test
    fun enteredCoordinatesAreAcceptedOnlyWhenValid() {
        val main = launch().get()
        main.tap(R.id.action_edit_markers)
        main.tap(R.id.action_enter_coordinates)
        val dialog = latestAlert()
        val add = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Add stays disabled until the name and both coordinates are valid: latitude 91, an empty
        // latitude and longitude 180.5 all keep it off, while -90 and -180 are accepted, so both
        // ranges include their ends.
        assertFalse(add.isEnabled)
        dialog.type(R.id.marker_name, "Wreck")
        dialog.type(R.id.latitude, "91")
        dialog.type(R.id.longitude, "10")
        assertFalse(add.isEnabled)
        dialog.type(R.id.latitude, "")
        assertFalse(add.isEnabled)
        dialog.type(R.id.latitude, "-90")
        dialog.type(R.id.longitude, "180.5")
        assertFalse(add.isEnabled)
        dialog.type(R.id.longitude, "-180")
        assertTrue(add.isEnabled)
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(LatLong(-90.0, -180.0), main.state.markers[0].location)
        assertEquals("Wreck", main.state.markers[0].name)
    }

    @Test
    fun editExistingAndRemoveMarkers() {
        val main = launch().get()
        main.state.markers.add(LatLong(0.001, 0.001), "A")
        main.state.markers.add(LatLong(0.002, 0.002), "B")
        main.state.markers.add(LatLong(0.003, 0.003), "C")
        main.tap(R.id.action_edit_markers)
        main.tap(R.id.action_edit_existing_markers)
        // The edit list holds only the markers, so index 1 is B, and its fields are filled from
        // it, latitude shown as 0.002.
        choose(1)
        val edit = latestAlert()
        assertEquals(main.getString(R.string.edit_marker), edit.findViewById<TextView>(R.id.dialog_title)!!.text.toString())
        assertEquals("0.002", edit.field(R.id.latitude).text.toString())
        edit.type(R.id.marker_name, "Buoy")
        edit.type(R.id.latitude, "0.004")
        edit.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("A", "Buoy", "C"), main.state.markers.names().toList())
        // Only the latitude was changed, so the longitude stays 0.002, and editing replaces the
        // marker's layer instead of adding one.
        assertEquals(LatLong(0.004, 0.002), main.state.markers[1].location)
        assertEquals(3, markerLayers(main).size)

        main.tap(R.id.action_remove_markers)
        // The remove dialog is multi-choice: checking A and C and confirming keeps Buoy, and the
        // neutral button removes every marker.
        shadowOf(latestAlert()).clickOnItem(0)
        shadowOf(latestAlert()).clickOnItem(2)
        latestAlert().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("Buoy"), main.state.markers.names().toList())
        assertEquals(1, markerLayers(main).size)
        main.tap(R.id.action_remove_markers)
        latestAlert().press(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(0, main.state.markers.size)
        assertTrue(markerLayers(main).isEmpty())
    }

    @Test
    fun markLocationOpensTheAddDialogAtTheCurrentLocation() {
        val main = launch().get()
        main.state.markers.add(LatLong(1.0, 1.0), "Old")
        main.state.location.set(LatLong(0.005, -0.004))
        main.tap(R.id.action_mark_location)
        val dialog = latestAlert()
        // With one marker stored the default name is Marker 2, one more than the count, and the
        // coordinates appear in their short form, so the add button is already enabled.
        assertEquals("Marker 2", dialog.field(R.id.marker_name).text.toString())
        assertEquals("0.005", dialog.field(R.id.latitude).text.toString())
        assertEquals("-0.004", dialog.field(R.id.longitude).text.toString())
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
    }

    @Test
    fun goToMarkerDrawsTheLineAndTextUntilNoneOrTheMarkerIsRemoved() {
        val main = launch().get()
        main.state.location.set(LatLong(0.0, 0.0))
        main.state.markers.add(LatLong(0.0, 0.01), "East")
        // Records every property id that NavigatorState reports, to check that choosing a target
        // notifies the magnetic bearing.
        val changed = mutableListOf<Int>()
        main.state.addOnPropertyChangedCallback(object : android.databinding.Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: android.databinding.Observable, propertyId: Int) { changed += propertyId }
        })
        main.tap(R.id.action_go_to_marker)
        // Index 0 of the go-to list means none, so 1 is East.
        choose(1)
        assertTrue(BR.magneticBearingToTarget in changed)
        val line = main.mapView().layerManager.layers.filterIsInstance<Polyline>().single { it.paintStroke.color == DEEP_ORANGE }
        assertEquals(listOf(LatLong(0.0, 0.0), LatLong(0.0, 0.01)), line.latLongs)
        val goTo = main.findViewById<TextView>(R.id.go_to_target)!!
        assertEquals(View.VISIBLE, goTo.visibility)
        // The true bearing due east is 90 degrees; the magnetic one subtracts the declination and
        // wraps into 0 to 360. The distance is 0.01 degree of longitude at the equator, about 1113
        // m.
        val magnetic = (90.0 - main.state.declination + 360) % 360
        assertEquals(String.format("90° (%.0f° mag) %.0f m", magnetic, main.state.distanceToTarget), goTo.text.toString())
        assertEquals(1113.0, main.state.distanceToTarget, 2.0)

        main.tap(R.id.action_go_to_marker)
        choose(0)
        assertNull(main.state.targetMarker.get())
        assertEquals(View.INVISIBLE, goTo.visibility)
        assertTrue(main.mapView().layerManager.layers.filterIsInstance<Polyline>().none { it.paintStroke.color == DEEP_ORANGE })

        main.tap(R.id.action_go_to_marker)
        choose(1)
        // Removing the target marker also clears the target once the looper runs.
        main.state.markers.removeMultiple(booleanArrayOf(true))
        idle()
        assertNull(main.state.targetMarker.get())
    }

    @Test
    fun exportedMarkersImportAgainAndRowsWithoutLatAreSkipped() {
        val main = launch().get()
        main.state.markers.add(LatLong(12.5, -3.25), "Reef")
        main.tap(R.id.action_export_markers)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Exporting writes a single file into the public downloads folder, and its name must not
        // contain a colon.
        val exported = downloads.listFiles()!!.single()
        assertEquals(main.getString(R.string.file_saved, exported.name), ShadowToast.getTextOfLatestToast())
        assertFalse(exported.name.contains(':'))

        exported.copyTo(File(NavigatorFileUtils.mapDir, "a.csv"))
        // b.csv has a header, a row with only a name, which import skips, and a Buoy row with an
        // empty time; its lines end in CR LF.
        File(NavigatorFileUtils.mapDir, "b.csv").writeText("name,time,lat,lon\r\nNo lat\r\nBuoy,,0.5,0.25\r\n")
        main.state.markers.removeAll()
        // The .csv files are listed by name, so a.csv is index 0 and b.csv index 1, and each
        // import appends, giving Reef then Buoy.
        main.tap(R.id.action_import_markers)
        choose(0)
        main.tap(R.id.action_import_markers)
        choose(1)
        assertEquals(listOf("Reef", "Buoy"), main.state.markers.names().toList())
        assertEquals(LatLong(12.5, -3.25), main.state.markers[0].location)
        assertEquals(LatLong(0.5, 0.25), main.state.markers[1].location)
        assertEquals(2, markerLayers(main).size)
    }
}
