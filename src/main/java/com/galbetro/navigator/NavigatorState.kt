/*
 * Holds the navigator's observable state for data binding and estimates position by dead reckoning
 * from speed, course and optional drift on a sphere. LatLong.offset moves a point along a bearing
 * for a given time, and LatLong.bearingTo gives the initial bearing from one point to another.
 * NavigatorState uses both for deadReckon, for the projected course indicator and for target
 * bearings. Changes to location or targetMarker re-notify the derived bearing and distance
 * properties. User markers, annotations and alarms are loaded from and saved to CSV files.
 */
package com.galbetro.navigator

import android.databinding.BaseObservable
import android.databinding.Bindable
import android.databinding.Observable
import android.databinding.ObservableBoolean
import android.databinding.ObservableDouble
import android.databinding.ObservableField
import android.databinding.ObservableFloat
import android.hardware.GeomagneticField
import org.mapsforge.core.model.LatLong

fun LatLong.offset(speed: Double, interval: Long, heading: Double): LatLong {
    /* speed is in knots, interval is in milliseconds, course is degrees */
    val KNOT_TO_MS = 0.0005144444444444444 // 1 knot is approximately 0.5144 meters per second
    val averageEarthRadius = 6378.1 // km
    // Angular distance: at 10 knots for 3,600,000 ms this is 10 × 0.000514444 × 3600 = 18.52,
    // which divided by 6378.1 is about 0.0029 radians.
    val distance = (speed * KNOT_TO_MS) * (interval / 1000.0) / averageEarthRadius // in radians
    val bearing = Math.toRadians(heading)
    val lat0 = Math.toRadians(latitude)
    val lon0 = Math.toRadians(longitude)
    // Destination point on a sphere, from a start point, a bearing and an angular distance.
    val lat1 = Math.asin(
        Math.sin(lat0) * Math.cos(distance) + Math.cos(lat0) * Math.sin(distance) * Math.cos(bearing)
    )
    val lon1 = lon0 + Math.atan2(
        Math.sin(bearing) * Math.sin(distance) * Math.cos(lat0),
        Math.cos(distance) - Math.sin(lat0) * Math.sin(lat1)
    )
    return LatLong(Math.toDegrees(lat1), Math.toDegrees(lon1))
}

fun LatLong.bearingTo(other: LatLong): Double {
    /* bearing in degrees */
    val lat1 = Math.toRadians(latitude)
    val lat2 = Math.toRadians(other.latitude)
    val dLon = Math.toRadians(other.longitude - this.longitude)
    val x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)
    val y = Math.sin(dLon) * Math.cos(lat2)
    val bearing = Math.toDegrees(Math.atan2(y, x))
    // atan2 gives a value from -180 to 180, so adding 360 and taking the remainder maps it to
    // 0..360; for example, -90 becomes 270.
    return (bearing + 360.0) % 360.0
}

class NavigatorState : BaseObservable() {
    // External location input data
    val isUsingExternalLocation = ObservableBoolean()
    val hasInvalidExternalLocation = ObservableBoolean()
    val deadReckoningPaused = ObservableBoolean()

    // Location data
    val speed = ObservableDouble(1.0)  // boat speed, in knots
    val course = ObservableFloat()  // in degrees
    val accuracy = ObservableFloat()
    val isFollowingUser = ObservableBoolean(true)
    val isMapRotating = ObservableBoolean()
    val showTrack = ObservableBoolean(true)
    val isAnnotating = ObservableBoolean()
    val isMarking = ObservableBoolean()
    val location = ObservableField<LatLong>()  // estimated location, should update at interval
    /**
     * NaN marks depth and temperature as unknown; toggleExternalLocation resets them to NaN.
     */
    val depth = ObservableDouble(Double.NaN)
    val temperature = ObservableDouble(Double.NaN)
    val targetMarker = ObservableField<Markers.MapMarker?>()
    val targetIndicator = ObservableField<TargetIndicator?>()  // projected course
    /**
     * NaN while no indicator is shown; setTargetIndicator and removeTargetIndicator keep it paired
     * with targetIndicator.
     */
    val targetCourse = ObservableFloat(Float.NaN)  // projected course
    val manualLocation = ObservableField<LatLong?>()
    val sosConfirmPending = ObservableBoolean()
    val sosSent = ObservableBoolean()

    val timer = Timer()
    val drift = Drift()

    val annotations = Annotations()
    val markers = Markers()
    val alarms = UWISAlarms()

    data class TargetIndicator(val from: LatLong, val to: LatLong)

    /**
     * Registered in init on location and targetMarker, so setting either one re-notifies the three
     * derived target properties. Those properties are computed on each read and have no backing
     * fields.
     */
    private var updateTarget: Observable.OnPropertyChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            notifyPropertyChanged(BR.bearingToTarget)
            notifyPropertyChanged(BR.magneticBearingToTarget)
            notifyPropertyChanged(BR.distanceToTarget)
        }
    }

    init {
        location.addOnPropertyChangedCallback(updateTarget)
        targetMarker.addOnPropertyChangedCallback(updateTarget)
    }

    @get:Bindable
    val declination: Float
        get() {
            // Returns 0 when there is no location, so magneticBearingToTarget then equals the true
            // bearing. The field is evaluated at altitude 0 and at the current time.
            val loc = location.get() ?: return 0.0f
            val geomagneticField = GeomagneticField(
                loc.latitude.toFloat(), loc.longitude.toFloat(),
                0.0f,
                System.currentTimeMillis()
            )
            return geomagneticField.declination
        }

    /**
     * The inner return exits the getter with NaN when there is no target or the target has no
     * location; a missing own location also gives NaN.
     */
    @get:Bindable
    val bearingToTarget: Double
        get() = location.get()?.bearingTo(targetMarker.get()?.location ?: return Double.NaN) ?: Double.NaN

    /**
     * Magnetic bearing is the true bearing minus declination, shifted by 360 before the remainder.
     * A true bearing of 10 with declination 15 gives 355. A NaN from bearingToTarget stays NaN.
     */
    @get:Bindable
    val magneticBearingToTarget: Double
        get() = (360.0 + bearingToTarget - declination) % 360.0

    @get:Bindable
    val distanceToTarget: Double
        get() = location.get()?.sphericalDistance(targetMarker.get()?.location ?: return Double.NaN) ?: Double.NaN

    /**
     * Does nothing without a current location. Advances by boat speed along the course for
     * interval ms. When drift is enabled, it then applies drift speed and direction as a second
     * offset in knots and degrees. Location is set once, so observers see a single change.
     */
    fun deadReckon(interval: Long) {
        var newLocation = (location.get() ?: return).offset(speed.get(), interval, course.get().toDouble())
        if (drift.isEnabled) {
            newLocation = newLocation.offset(drift.speed, interval, drift.direction)
        }
        location.set(newLocation)
    }

    fun setTargetIndicator() {
        val heading = course.get()
        val currentLocation = location.get() ?: return
        // Projects 10 knots for one hour, about 18.52 km ahead along the course, to draw the
        // course line; targetCourse records the heading used.
        val projectedLocation = currentLocation.offset(10.0, 60 * 60 * 1000, heading.toDouble())
        targetIndicator.set(TargetIndicator(currentLocation, projectedLocation))
        targetCourse.set(heading)
    }

    fun removeTargetIndicator() {
        targetIndicator.set(null)
        targetCourse.set(Float.NaN)
    }

    fun toggleExternalLocation() {
        // Toggling needs a known location. Switching external input off clears depth, temperature
        // and the invalid-location flag.
        if (location.get() == null) return
        isUsingExternalLocation.set(!isUsingExternalLocation.get())
        if (!isUsingExternalLocation.get()) {
            depth.set(Double.NaN)
            temperature.set(Double.NaN)
            hasInvalidExternalLocation.set(false)
        }
    }

    /**
     * Each collection uses its own file name in the map directory, and writeUserData uses the same
     * three names.
     */
    fun readUserData() {
        NavigatorFileUtils.readFromMapDirCsv(markers, "markers.csv")
        NavigatorFileUtils.readFromMapDirCsv(annotations, "annotations.csv")
        NavigatorFileUtils.readFromMapDirCsv(alarms, "alarms.csv")
    }

    fun writeUserData() {
        NavigatorFileUtils.writeToMapDirCsv(annotations, "annotations.csv")
        NavigatorFileUtils.writeToMapDirCsv(markers, "markers.csv")
        NavigatorFileUtils.writeToMapDirCsv(alarms, "alarms.csv")
    }
}
