/*
 * Robolectric tests of the map screen, each starting the app with launch and driving it through
 * menu taps, dialog choices, map touches and direct NavigatorState changes. They cover the drawer,
 * the map file and raster overlay choices, annotation strokes, the track and its colours, map
 * rotation, zoom and following, and user data read again by a new launch. Files are put straight
 * into NavigatorFileUtils.mapDir, and frames is called where a result only shows after animations
 * or the map's drawing have run.
 */
package com.galbetro.navigator

import android.graphics.Bitmap
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Tile
import org.mapsforge.map.layer.overlay.Polyline
import org.mapsforge.map.layer.renderer.TileRendererLayer
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapTest {
    private fun polylines(main: MainActivity) = main.mapView().layerManager.layers.filterIsInstance<Polyline>()

    @Test
    fun homeAndActionBarToggleTheDrawerAndEachItemClosesIt() {
        val main = launch().get()
        val drawerLayout = main.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        val drawer = main.findViewById<android.view.View>(R.id.drawer_view)!!
        val toolbar = main.findViewById<Toolbar>(R.id.action_bar)!!
        // The toolbar's only ImageButton is the home button; clicking it opens the drawer, and
        // frames lets the drawer animation finish before the check.
        toolbar.all(ImageButton::class.java).single().performClick()
        main.frames()
        assertTrue(drawerLayout.isDrawerOpen(drawer))
        toolbar.performClick()
        main.frames()
        assertFalse(drawerLayout.isDrawerOpen(drawer))

        toolbar.performClick()
        main.frames()
        // The timer is started first, so the reset item has to set the text back to 00:00, and
        // choosing it must also close the drawer.
        main.state.timer.isRunning = true
        main.tap(R.id.action_reset_timer)
        assertEquals("00:00", main.text(R.id.timer))
        main.frames()
        assertFalse(drawerLayout.isDrawerOpen(drawer))
    }

    @Test
    fun chosenMapIsDrawnAndLoadedAgainAtTheNextStart() {
        val first = launch()
        // A second map: a copy of the base map, told apart by its time stamp.
        val second = File(NavigatorFileUtils.mapDir, "second.map")
        // base.map is copied from the assets source, so both files hold the same map; only the
        // modification time set next differs, and the test expects the map store's data timestamp
        // to equal it.
        File("src/main/assets/base.map").copyTo(second)
        second.setLastModified(1234567890000L)
        val main = first.get()
        main.tap(R.id.action_select_map)
        // The selector lists the .map files sorted by name, so second.map is at index 1.
        assertEquals(listOf("base.map", "second.map"), (0 until latestAlert().listView.count).map { latestAlert().listView.getItemAtPosition(it).toString() })
        choose(1)
        fun mapDate(m: MainActivity) = m.mapView().layerManager.layers.filterIsInstance<TileRendererLayer>().single()
                .mapDataStore.getDataTimestamp(Tile(0, 0, 0, 256))
        assertEquals(1234567890000L, mapDate(main))
        // The new launch must load second.map again, not the first map of the folder.
        first.pause().stop().destroy()

        val again = launch().get()
        assertEquals(1234567890000L, mapDate(again))
    }

    private fun overlayFiles(worldFile: String) {
        // An opaque red image, so any overlay pixel on screen compares equal to 0xFFFF0000.
        val image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFFF0000.toInt()) }
        File(NavigatorFileUtils.mapDir, "chart.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The six lines of a world file are the pixel width, two rotation terms, the pixel height
        // (negative, as rows run south) and the x and y of the top-left pixel.
        File(NavigatorFileUtils.mapDir, "chart.wld").writeText(worldFile)
    }

    @Test
    fun overlayIsDrawnAtItsWorldFilePlaceAndNoneRemovesIt() {
        val main = launch().get()
        // 20 by 10 pixels of 20 m from (-200 m, 100 m): about 84 by 42 screen pixels around (0, 0).
        overlayFiles("20.0\n0.0\n0.0\n-20.0\n-200.0\n100.0\n")
        main.tap(R.id.action_select_overlay)
        // Index 0 of the overlay selector removes the overlay, so chart.png, the only image with a
        // world file, is at 1.
        choose(1)
        val layers = main.mapView().layerManager.layers
        assertTrue(layers.get(1) is RasterOverlay)
        val map = main.mapView()
        val at = IntArray(2).also { map.getLocationInWindow(it) }
        val screen = main.frames(60)
        // The image spans about 42 pixels either side of the centre and 21 above and below: 35
        // right and 15 up is still red, while 50 right or 30 down lies outside.
        assertEquals(0xFFFF0000.toInt(), screen.getPixel(at[0] + map.width / 2, at[1] + map.height / 2))
        assertEquals(0xFFFF0000.toInt(), screen.getPixel(at[0] + map.width / 2 + 35, at[1] + map.height / 2 - 15))
        assertTrue(screen.getPixel(at[0] + map.width / 2 + 50, at[1] + map.height / 2) != 0xFFFF0000.toInt())
        assertTrue(screen.getPixel(at[0] + map.width / 2, at[1] + map.height / 2 + 30) != 0xFFFF0000.toInt())
        main.tap(R.id.action_select_overlay)
        choose(0)
        assertTrue(layers.none { it is RasterOverlay })
    }

    @Test
    fun badWorldFilesGiveTheErrorToastAndNoOverlay() {
        val main = launch().get()
        // The first world file has a nonzero rotation term and the second holds only five values;
        // each must end in a toast and no overlay layer.
        for (worldFile in listOf("10.0\n0.5\n0.0\n-10.0\n1000.0\n2000.0\n", "10.0\n0.0\n0.0\n-10.0\n1000.0\n")) {
            overlayFiles(worldFile)
            main.tap(R.id.action_select_overlay)
            choose(1)
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load"))
            assertTrue(main.mapView().layerManager.layers.none { it is RasterOverlay })
        }
        // Text written in place of the PNG keeps the world file valid, so the error now names the
        // image file and the decoding failure.
        val image = File(NavigatorFileUtils.mapDir, "chart.png").apply { writeText("not an image") }
        main.tap(R.id.action_select_overlay)
        choose(1)
        assertEquals(main.getString(R.string.error_loading, image, "Overlay image could not be decoded."),
                ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun annotationModeDrawsStrokesWithoutPanningAndClears() {
        val main = launch().get()
        main.state.location.set(LatLong(0.0, 0.0))
        main.tap(R.id.action_annotate_map)
        assertTrue(main.state.isAnnotating.get())
        val center = main.mapView().model.mapViewPosition.center
        main.touchMap(MotionEvent.ACTION_DOWN, 50f, 50f)
        // Each move adds one point to the current stroke while a down starts a new one, so the two
        // strokes hold 2 and 1 points; the > 0 filter leaves out empty polylines.
        main.touchMap(MotionEvent.ACTION_MOVE, 60f, 70f)
        main.touchMap(MotionEvent.ACTION_MOVE, 80f, 90f)
        main.touchMap(MotionEvent.ACTION_UP, 80f, 90f)
        main.touchMap(MotionEvent.ACTION_DOWN, 10f, 10f)
        main.touchMap(MotionEvent.ACTION_MOVE, 20f, 10f)
        // In annotation mode touches draw instead of panning, so the centre stays put and
        // following the user stays on.
        assertEquals(center, main.mapView().model.mapViewPosition.center)
        assertTrue(main.state.isFollowingUser.get())
        val strokes = polylines(main).filter { it.paintStroke.color == RADIANT_GREEN }
        assertEquals(listOf(2, 1), strokes.map { it.latLongs.size }.filter { it > 0 })
        main.tap(R.id.action_clear_annotations)
        assertTrue(polylines(main).filter { it.paintStroke.color == RADIANT_GREEN }.all { it.latLongs.isEmpty() })
    }

    @Test
    fun trackFollowsHidesShowsClearsAndIsColouredBySource() {
        val main = launch().get()
        main.state.location.set(LatLong(0.001, 0.001))
        main.state.location.set(LatLong(0.002, 0.002))
        val track = polylines(main).filter { it.latLongs.isNotEmpty() }
        assertEquals(listOf(LatLong(0.001, 0.001), LatLong(0.002, 0.002)), track.single().latLongs)
        // The track is drawn in 0x8044d62c while the internal source is in use.
        assertEquals(0x8044d62c.toInt(), track.single().paintStroke.color)
        main.tap(R.id.action_toggle_show_track)
        assertFalse(track.single().isVisible)
        main.tap(R.id.action_toggle_show_track)
        assertTrue(track.single().isVisible)

        main.state.deadReckoningPaused.set(true)
        // With dead reckoning paused, switching to the external source puts the next point into
        // another polyline, coloured 0x80ff6900, the last non-empty one.
        main.state.toggleExternalLocation()
        main.state.location.set(LatLong(0.003, 0.003))
        assertEquals(0x80ff6900.toInt(), polylines(main).last { it.latLongs.isNotEmpty() }.paintStroke.color)
        main.tap(R.id.action_clear_track)
        assertTrue(polylines(main).all { it.latLongs.isEmpty() })
    }

    @Test
    fun mapTurnsByMinusTheCourseWhileRotating() {
        val main = launch().get()
        main.state.course.set(30f)
        main.tap(R.id.action_toggle_map_rotation)
        assertEquals(main.getString(R.string.north_up), main.text(R.id.action_toggle_map_rotation))
        // While rotating, the map view's rotation is minus the course and follows each course
        // change once the looper has run.
        assertEquals(-30f, main.mapView().rotation)
        main.state.course.set(40f)
        idle()
        assertEquals(-40f, main.mapView().rotation)
        main.tap(R.id.action_toggle_map_rotation)
        assertEquals(0f, main.mapView().rotation)
        assertEquals(main.getString(R.string.rotate_map), main.text(R.id.action_toggle_map_rotation))
    }

    @Test
    fun zoomButtonsAndCentreBringFollowingBack() {
        val main = launch().get()
        val position = main.mapView().model.mapViewPosition
        main.press("+")
        // One + from the starting zoom gives 16, and two − give 14.
        assertEquals(16, position.zoomLevel.toInt())
        main.press("−")
        main.press("−")
        assertEquals(14, position.zoomLevel.toInt())

        main.state.location.set(LatLong(0.01, 0.01))
        // A touch on the map stops following, so the next location no longer moves the centre.
        main.touchMap(MotionEvent.ACTION_DOWN, 50f, 50f)
        assertFalse(main.state.isFollowingUser.get())
        main.state.location.set(LatLong(0.02, 0.02))
        assertEquals(0.01, position.center.latitude, 1e-4)
        // The centre button is the ImageView whose grandparent is the map view's parent; it turns
        // following back on and moves the centre to the current location.
        main.window.decorView.all(ImageView::class.java).single { it.parent.parent == main.mapView().parent }.performClick()
        idle()
        assertTrue(main.state.isFollowingUser.get())
        assertEquals(0.02, position.center.latitude, 1e-4)
    }

    @Test
    fun userDataWrittenOnPauseIsThereAfterARestart() {
        val first = launch()
        val state = first.get().state
        state.markers.add(LatLong(1.0, 2.0), "Reef")
        state.annotations.add()
        state.annotations.update(LatLong(0.5, 0.5))
        state.annotations.update(LatLong(0.6, 0.6))
        state.alarms.add(3, "Air", "Low air")
        first.pause().stop().destroy()
        assertTrue(File(NavigatorFileUtils.mapDir, "markers.csv").isFile)

        val again = launch().get().state
        assertEquals(listOf("Reef"), again.markers.names().toList())
        assertEquals(LatLong(1.0, 2.0), again.markers[0].location)
        // The alarm comes back keyed by its name and text joined with " : ", with 3 as its value.
        assertEquals(mapOf("Air : Low air" to 3), again.alarms.getMap())
        // A third launch supplies the polylines, and the latitude range keeps only the two
        // annotation points from whatever else they hold.
        assertEquals(listOf(LatLong(0.5, 0.5), LatLong(0.6, 0.6)),
                polylines(launch().get()).flatMap { it.latLongs }.filter { it.latitude < 0.7 && it.latitude >= 0.5 })
    }
}
