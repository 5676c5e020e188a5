package com.galbetro.navigator

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.RuntimeEnvironment
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration

val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** Runs the main looper for the given time, so posted work and rebinds happen. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Starts the app as a user does: LaunchActivity from the launcher, each permission allowed when it
 * is asked for, then the MainActivity that LaunchActivity starts.
 */
fun launch(): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    // The device has a rotation-vector sensor, which the compass registers for.
    shadowOf(context.getSystemService(SensorManager::class.java))
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
    val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
    val shadow = shadowOf(launch.get())
    val request = shadow.lastRequestedPermission
    if (request != null) {
        shadowOf(launch.get().application).grantPermissions(*request.requestedPermissions)
        launch.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }
    val intent = shadow.nextStartedActivity
    assertEquals(MainActivity::class.java.name, intent.component!!.className)
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    idle(100)
    // The map has drawn its first frames, as it has on a device by the time a user touches it.
    var frames = 0
    while (main.get().mapView().model.frameBufferModel.mapPosition == null && frames++ < 300) main.get().frames(1)
    return main
}

fun MainActivity.tap(id: Int) {
    findViewById<View>(id)!!.performClick()
    idle()
}

fun latestAlert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

/** Chooses an entry of the selector dialog that is showing. */
fun choose(index: Int) {
    shadowOf(latestAlert()).clickOnItem(index)
    idle()
}

fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

fun sosText(main: MainActivity) =
        (main.findViewById<ViewGroup>(R.id.sos_field)!!.getChildAt(0) as TextView).text.toString()

/** The manual / gps label, first in the row that holds the location. */
fun sourceLabel(main: MainActivity): String {
    val row = main.findViewById<View>(R.id.location)!!.parent.parent as ViewGroup
    return ((row.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString()
}

/**
 * Draws the screen a number of times, 16 ms apart, so animations run and the map's frames reach
 * the screen as they do on a device; gives the last picture.
 */
fun MainActivity.frames(count: Int = 40): android.graphics.Bitmap {
    val decor = window.decorView
    val screen = android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)
    repeat(count) {
        idle(16)
        decor.draw(android.graphics.Canvas(screen))
        Thread.sleep(5)
    }
    return screen
}

fun <T : View> View.all(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList<T>()) +
                ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

/** The field or button that shows the given word. */
fun MainActivity.field(word: String): View {
    var view: View = window.decorView.all(TextView::class.java).single { it.text.toString() == word }
    while (!view.isClickable) view = view.parent as View
    return view
}

/** Taps the field or button that shows the given word. */
fun MainActivity.press(word: String) {
    field(word).performClick()
    idle()
}

fun MainActivity.mapView() = findViewById<NavigatorMapView>(R.id.map_view)!!

/** A touch on the map at the given view coordinates. */
fun MainActivity.touchMap(action: Int, x: Float, y: Float) {
    val time = android.os.SystemClock.uptimeMillis()
    mapView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, x, y, 0))
    idle()
}
