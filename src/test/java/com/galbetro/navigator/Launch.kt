package com.galbetro.navigator

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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
    return main
}
