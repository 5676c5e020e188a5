/*
 * Drives the main screen under Robolectric through taps, presses and dialogs, then checks the
 * shared state object and the views bound to it. Each test launches a fresh activity and idles
 * after acting, so that posted work runs before anything is read. The timer and dead-reckoning
 * checks mix real sleeps with idling, so they assert ranges and tolerances rather than exact
 * values. The two AlertDialog extensions find a dialog button by its visible text and click it.
 */
package com.galbetro.navigator

import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.layer.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NavigationTest {
    /**
     * single throws unless exactly one Button under the decor view carries that text, so a label
     * shown twice or not at all fails here instead of clicking the wrong button.
     */
    private fun AlertDialog.button(word: String) = window!!.decorView.all(Button::class.java).single { it.text.toString() == word }

    private fun AlertDialog.tap(word: String) {
        button(word).performClick()
        // Idling after the click lets whatever the click posted run before the caller asserts.
        idle()
    }

    @Test
    fun timerRunsStopsAndResetsOnLongPress() {
        val main = launch().get()
        main.tap(R.id.timer_field)
        assertTrue(main.state.timer.isRunning)
        // Real time must pass for the timer to advance: 1100 ms is past one second, so the text
        // may read anything from 00:01 to 00:09 on a slow run.
        Thread.sleep(1100)
        idle(32)
        assertTrue(main.text(R.id.timer).matches(Regex("00:0[1-9]")))
        assertEquals(main.getString(R.string.timer_on), (main.findViewById<LinearLayout>(R.id.timer_field)!!.getChildAt(0) as android.widget.TextView).text.toString())
        main.tap(R.id.timer_field)
        assertFalse(main.state.timer.isRunning)
        val stopped = main.text(R.id.timer)
        // Once stopped, the same wait must leave the text exactly as it was.
        Thread.sleep(1100)
        idle(32)
        assertEquals(stopped, main.text(R.id.timer))
        // A long press on the stopped timer resets it to zero.
        main.findViewById<LinearLayout>(R.id.timer_field)!!.performLongClick()
        idle()
        assertEquals("00:00", main.text(R.id.timer))
    }

    @Test
    fun speedDialogSetsTheChosenSpeed() {
        val main = launch().get()
        main.press(main.getString(R.string.speed))
        val dialog = latestAlert()
        val view = dialog.window!!.decorView
        // Each column holds 14 speed buttons, 28 choices in all.
        assertEquals(14, view.findViewById<LinearLayout>(R.id.left_column)!!.childCount)
        assertEquals(14, view.findViewById<LinearLayout>(R.id.right_column)!!.childCount)
        dialog.tap("2.5 kn")
        assertEquals(2.5, main.state.speed.get(), 0.0)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun driftDialogSetsSpeedAndDirectionAndRemoves() {
        val main = launch().get()
        // The course is set first because the direction button takes it: 30 here shows up as "@
        // 30°" below.
        main.state.course.set(30f)
        main.press(main.getString(R.string.drift))
        val dialog = latestAlert()
        dialog.tap("0.5 kn")
        // Picking a drift speed leaves the dialog open; only the direction button closes it.
        assertTrue(dialog.isShowing)
        dialog.tap(main.getString(R.string.set_drift_direction))
        assertFalse(dialog.isShowing)
        assertEquals("0.5 kn @ 30°", main.state.drift.toString())
        assertTrue(main.state.drift.isEnabled)

        main.press(main.getString(R.string.drift))
        latestAlert().tap(main.getString(R.string.remove_drift))
        assertEquals("— @ —", main.state.drift.toString())
        assertFalse(main.state.drift.isEnabled)
    }

    @Test
    fun manualLocationIsSetFromValidCoordinatesAndRemovedAgain() {
        val main = launch().get()
        main.tap(R.id.action_set_location)
        val dialog = latestAlert()
        val set = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // The Set button stays disabled until both fields parse: 45.5 with "abc" still fails,
        // while 45.5 with 13.25 enables it.
        assertFalse(set.isEnabled)
        dialog.findViewById<EditText>(R.id.latitude)!!.setText("45.5")
        dialog.findViewById<EditText>(R.id.longitude)!!.setText("abc")
        assertFalse(set.isEnabled)
        dialog.findViewById<EditText>(R.id.longitude)!!.setText("13.25")
        assertTrue(set.isEnabled)
        set.performClick()
        idle()
        assertEquals(LatLong(45.5, 13.25), main.state.location.get())
        assertEquals(LatLong(45.5, 13.25), main.state.manualLocation.get())
        assertEquals(main.getString(R.string.manual), sourceLabel(main))
        assertEquals(main.getString(R.string.action_remove_location), main.text(R.id.action_set_location))

        // The same action now removes the manual location, so the source falls back to GPS and the
        // action text reverts.
        main.tap(R.id.action_set_location)
        assertNull(main.state.manualLocation.get())
        assertEquals(main.getString(R.string.gps), sourceLabel(main))
        assertEquals(main.getString(R.string.action_set_location), main.text(R.id.action_set_location))
    }

    @Test
    fun externalSourceDeadReckonsUntilPausedAndSwitchingBackClears() {
        val main = launch().get()
        val source = main.getString(R.string.external)
        main.press(source)
        // With no location yet, pressing the source field does not switch to the external source.
        assertFalse(main.state.isUsingExternalLocation.get())

        main.state.location.set(LatLong(0.0, 0.0))
        main.state.speed.set(10.0)
        main.state.course.set(90f)
        main.press(source)
        assertTrue(main.state.isUsingExternalLocation.get())
        idle(1000)
        val moved = main.state.location.get()
        // 10 kn is 5.14 m/s: about 0.99 s of ticks moves some 5.1 m, 4.6e-5 degrees, east.
        assertEquals(4.6e-5, moved.longitude, 0.3e-5)
        assertEquals(0.0, moved.latitude, 1e-9)

        // Drift adds to the run: 10 kn towards 0° moves north about as far as the 10 kn course
        // moved east, so the latitude also reaches about 4.6e-5.
        main.state.drift.speed = 10.0
        main.state.drift.direction = 0.0
        idle(1000)
        assertEquals(4.6e-5, main.state.location.get().latitude, 0.3e-5)

        main.press(main.getString(R.string.pause))
        val paused = main.state.location.get()
        idle(1000)
        assertEquals(paused, main.state.location.get())

        main.state.depth.set(20.0)
        main.state.temperature.set(12.0)
        // Leaving the external source clears depth and temperature to NaN.
        main.press(source)
        assertFalse(main.state.isUsingExternalLocation.get())
        assertTrue(main.state.depth.get().isNaN())
        assertTrue(main.state.temperature.get().isNaN())
    }

    @Test
    fun courseTapShowsTheProjectedCourseUntilTappedAgain() {
        val main = launch().get()
        main.state.location.set(LatLong(0.0, 0.0))
        main.state.course.set(0f)
        main.press(main.getString(R.string.course))
        // The projected course is the one polyline painted DEEP_ORANGE, and it starts at the
        // current location.
        val line = main.mapView().layerManager.layers.filterIsInstance<Polyline>().single { it.paintStroke.color == DEEP_ORANGE }
        assertEquals(LatLong(0.0, 0.0), line.latLongs[0])
        // Ten knots for an hour: 18.52 km, 0.1664 degrees of latitude on a 6378.1 km earth.
        assertEquals(0.1664, line.latLongs[1].latitude, 1e-4)
        assertEquals("Course 0°", main.field("Course 0°").let { (it as LinearLayout).getChildAt(0) as android.widget.TextView }.text.toString())
        main.press("Course 0°")
        // A second press clears the target indicator and removes the orange line, and the field is
        // found again under its plain course label.
        assertNull(main.state.targetIndicator.get())
        assertTrue(main.mapView().layerManager.layers.filterIsInstance<Polyline>().none { it.paintStroke.color == DEEP_ORANGE })
        main.field(main.getString(R.string.course))
    }
}
