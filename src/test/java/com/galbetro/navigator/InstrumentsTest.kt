/*
 * Robolectric tests of how the main screen takes in GPS fixes, fed through the shadow
 * LocationManager, and rotation-vector readings and accuracy changes, fed to the registered sensor
 * listeners. Each helper idles the main looper after delivering its input, so the tests can then
 * check NavigatorState, the shown text, the map's centre, user marker and track, and the compass
 * dialogs.
 */
package com.galbetro.navigator

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.layer.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.SensorEventBuilder
import android.app.AlertDialog
import android.os.SystemClock

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InstrumentsTest {
    private fun gpsFix(main: MainActivity, lat: Double, lon: Double, accuracy: Float = 5f) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        idle(1000)
        shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        idle()
    }

    private fun sensors(main: MainActivity) = shadowOf(main.getSystemService(SensorManager::class.java))

    /** A rotation-vector reading for a device turned to the given azimuth. */
    private fun heading(main: MainActivity, azimuth: Double) {
        // The values form a unit quaternion for a turn of minus the azimuth about the z axis with
        // the device flat: x and y stay 0, z is the sine and w the cosine of half the angle. For
        // 30 degrees, half is -15 degrees, giving (0, 0, -0.259, 0.966).
        val half = Math.toRadians(-azimuth) / 2
        val sensor = main.getSystemService(SensorManager::class.java)!!.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!
        sensors(main).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(floatArrayOf(0f, 0f, Math.sin(half).toFloat(), Math.cos(half).toFloat()))
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
        idle()
    }

    private fun accuracy(main: MainActivity, accuracy: Int) {
        val sensor = main.getSystemService(SensorManager::class.java)!!.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!
        sensors(main).listeners.forEach { it.onAccuracyChanged(sensor, accuracy) }
        idle()
    }

    /**
     * Collects the points of every polyline on the map, in layer order, into one list.
     */
    private fun trackPoints(map: NavigatorMapView) =
            map.layerManager.layers.filterIsInstance<Polyline>().flatMap { it.latLongs }

    @Test
    fun gpsFixesMoveTheLocationUnlessExternalOrManual() {
        val main = launch().get()
        val map = main.findViewById<NavigatorMapView>(R.id.map_view)!!
        gpsFix(main, 0.01, 0.02, 4f)
        assertEquals(LatLong(0.01, 0.02), main.state.location.get())
        assertEquals(4f, main.state.accuracy.get())
        assertEquals("0.01000\n0.02000", main.text(R.id.location))
        assertEquals(0.01, map.model.mapViewPosition.center.latitude, 1e-4)
        gpsFix(main, 0.011, 0.021)
        assertEquals(0.011, map.model.mapViewPosition.center.latitude, 1e-4)
        assertEquals(0.021, map.model.mapViewPosition.center.longitude, 1e-4)
        assertEquals(LatLong(0.011, 0.021), map.layerManager.layers.filterIsInstance<UserMarker>().single().latLong)
        // Each accepted fix adds one point to the track, so two fixes give exactly these two
        // points.
        assertEquals(listOf(LatLong(0.01, 0.02), LatLong(0.011, 0.021)), trackPoints(map))

        // While a manual location is set, a fix leaves the location alone but still updates the
        // accuracy, as the 7 shows.
        main.state.manualLocation.set(LatLong(1.0, 1.0))
        gpsFix(main, 0.02, 0.03, 7f)
        assertEquals(LatLong(0.011, 0.021), main.state.location.get())
        assertEquals(7f, main.state.accuracy.get())
        main.state.manualLocation.set(null)
        // With dead reckoning paused and the external source switched on, a GPS fix is ignored as
        // well.
        main.state.deadReckoningPaused.set(true)
        main.state.isUsingExternalLocation.set(true)
        gpsFix(main, 0.02, 0.03)
        assertEquals(LatLong(0.011, 0.021), main.state.location.get())
    }

    @Test
    fun rotationVectorGivesTheCourseWithDeclination() {
        val main = launch().get()
        heading(main, 30.0)
        assertEquals(30f, main.state.course.get(), 0.5f)
        assertEquals("30°", main.text(R.id.course))
        assertEquals(main.state.course.get(), main.mapView().layerManager.layers.filterIsInstance<UserMarker>().single().rotation)

        // Once a location is known, the course is the azimuth plus the declination there at sea
        // level for the current time, wrapped into 0 to 360; the +360 keeps a negative sum
        // positive.
        main.state.location.set(LatLong(60.0, 20.0))
        val declination = GeomagneticField(60f, 20f, 0f, System.currentTimeMillis()).declination
        heading(main, 50.0)
        assertEquals((50f + 360 + declination) % 360, main.state.course.get(), 0.5f)
        // An azimuth of -10 degrees stands for 350, so with a declination of, say, 5 the course is
        // 355.
        heading(main, -10.0)
        assertEquals((350f + declination) % 360, main.state.course.get(), 0.5f)
    }

    @Test
    fun compassAccuracyShowsCalibrationThenTheDeviationPromptUntilOptedOut() {
        val main = launch().get()
        accuracy(main, SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        val calibration = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(calibration.isShowing)
        assertEquals(main.getString(R.string.compass_needs_calibration_title), shadowOf(calibration).title.toString())

        // A high accuracy closes the calibration dialog and opens the deviation prompt; its
        // negative button stores showDeviationDialog as false.
        accuracy(main, SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
        assertFalse(calibration.isShowing)
        val deviation = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.set_compass_deviation_title), shadowOf(deviation).title.toString())
        deviation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(main.getSharedPreferences(main.getString(R.string.preferences_name), Context.MODE_PRIVATE)
                .getBoolean("showDeviationDialog", true))

        // After the opt-out, medium accuracy again shows the calibration dialog and the return to
        // high opens no deviation prompt, so the latest dialog keeps the calibration title.
        accuracy(main, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)
        accuracy(main, SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
        assertEquals(main.getString(R.string.compass_needs_calibration_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun setDeviationMakesTheCurrentHeadingReadZero() {
        val main = launch().get()
        heading(main, 45.0)
        // Setting the deviation at a heading of 45 makes that heading read 0, so every later
        // heading is shifted by 45: 60 gives 15.
        main.tap(R.id.action_set_deviation)
        assertEquals(0f, main.state.course.get(), 0.5f)
        heading(main, 60.0)
        assertEquals(15f, main.state.course.get(), 0.5f)
    }
}
