package com.galbetro.navigator

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface

class Compass(private val context: MainActivity, private val listener: CompassListener) {
    private var deviation = 0.0f
    private var azimuth = 0.0f
    private var hasHighAccuracy = false
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val rotationMatrix = FloatArray(16)
            val orientation = FloatArray(3)
            // The 16-element array gives a 4x4 matrix. orientation[0] is then the azimuth in
            // radians, from -π to π, which is -180° to 180°.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientation)
            setAzimuth(Math.toDegrees(orientation[0].toDouble()).toFloat())
        }

        // A non-high report triggers onLowCompassAccuracy every time, even when repeated.
        // onHighCompassAccuracy fires only on the first high report after a low one.
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) =
            if (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                context.onLowCompassAccuracy()
                hasHighAccuracy = false
            } else if (!hasHighAccuracy) {
                context.onHighCompassAccuracy()
                hasHighAccuracy = true
            } else {
                // Ignore, we already have high accuracy.
            }
    }

    // Compass heading: The direction of the compass needle.
    // Course: The direction the boat is facing / the ENC is pointing, using the surface as a reference (GPS).
    // Azimuth: The direction of the compass needle, rotated by the screen orientation.
    // Deviation: The angle between course and compass heading as defined by the red and green line on ECDIS.
    // Course = Azimuth - Deviation.

    val course
        get() = azimuth - deviation

    private fun setDeviation(deviation: Float) {
        this.deviation = deviation
        triggerReadingChanged()
    }

    /**
     * The sensor service is looked up again on every access.
     */
    private val manager
        get() = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val sensor: Sensor?
        get() = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    val isStarted: Boolean
        get() = _isStarted
    private var _isStarted: Boolean = false

    private fun getScreenRotation() = when (context.windowManager.defaultDisplay.rotation) {
        Surface.ROTATION_90 -> 90f
        Surface.ROTATION_180 -> 180f
        Surface.ROTATION_270 -> 270f
        else -> 0f
    }

    private fun setAzimuth(azimuth: Float) {
        // The result is not wrapped to 0..360. For example, a sensor azimuth of -30° with
        // ROTATION_90 gives 60°, and the full range is -180° to 450°.
        this.azimuth = getScreenRotation() + azimuth
        triggerReadingChanged()
    }

    private fun triggerReadingChanged() {
        listener.compassReadingChanged(course)
    }

    fun start() {
        manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME)
        _isStarted = true
    }

    fun stop() {
        _isStarted = false
        manager.unregisterListener(sensorListener)
    }

    /**
     * The current azimuth becomes the deviation, so course reads 0 right after the call. For
     * example, an azimuth of 45° gives a deviation of 45°, and turning to 60° then reads 15°.
     */
    fun setCurrentDeviation() {
        setDeviation(azimuth)
    }

    interface CompassListener {
        fun compassReadingChanged(course: Float)
    }
}
