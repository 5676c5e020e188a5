/*
 * Gates app start-up: onCreate drives initialize() through STARTED, PERMISSIONS_OK and API_OK in
 * that order, and each stage calls initialize with the next state once its check passes. Missing
 * permissions are requested, and the answer comes back through onRequestPermissionsResult. If Play
 * services is unavailable, the library's error dialog is shown, and its outcome comes back through
 * onActivityResult under REQUEST_UPDATE_PLAY_SERVICES. A failed stage ends in an alert that
 * finishes the activity, and success starts MainActivity.
 */
package com.galbetro.navigator

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat

class LaunchActivity : AppCompatActivity() {
    private val apiAvailability get() = GoogleApiAvailability.getInstance()
    /**
     * A getter, so each read asks GoogleApiAvailability again; the checks after the update dialog
     * see the current status rather than the one from launch.
     */
    private val playServicesStatus get() = apiAvailability.isGooglePlayServicesAvailable(this)
    private fun hasPermission(permission: String) =
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    private fun checkPermissions() {
        // Request the required permissions only if any of them is missing
        if (PERMISSIONS.all { hasPermission(it) }) {
            initialize(InitState.PERMISSIONS_OK)
        } else {
            requestPermissions(PERMISSIONS, REQUEST_GRANT_PERMISSIONS)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Success needs the returned names to match PERMISSIONS in the same order and every result
        // to be granted; a cancelled request returns empty arrays, which fail contentEquals and
        // lead to the alert.
        if (permissions.contentEquals(PERMISSIONS) && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            initialize(InitState.PERMISSIONS_OK)
        } else {
            alert(Appcompat, R.string.permissions_not_granted) {
                onCancelled { finish() } // If the dialog is cancelled
                negativeButton(R.string.close) { finish() }
            }.show()
        }
    }

    private fun permissionsPlayServicesOk() {
        // MainActivity is started before this activity finishes, with a 2000 ms pause of the
        // calling thread in between.
        startActivity(Intent(this, MainActivity::class.java))
        SystemClock.sleep(2000)
        finish()
    }

    /**
     * onCreate calls this with no argument, so STARTED is the entry point; the later states are
     * reached only from the checks above.
     */
    private fun initialize(state: InitState = InitState.STARTED) {
        when (state) {
            InitState.STARTED -> checkPermissions()
            InitState.PERMISSIONS_OK -> initApiClient()
            InitState.API_OK -> permissionsPlayServicesOk()
        }
    }

    // check for play services and update it if necessary.
    private fun initApiClient() {
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            initialize(InitState.API_OK)
        } else {
            // An error the user cannot resolve has no dialog, and goes straight to the closing alert.
            val dialog = apiAvailability.getErrorDialog(this, playServicesStatus, REQUEST_UPDATE_PLAY_SERVICES)
                    ?: return onUpdatePlayServicesResult()
            // The dialog cannot be dismissed by the back key or a touch outside it.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    private fun onUpdatePlayServicesResult() {
        // missing or outdated google play version
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            initialize(InitState.API_OK)
        } else {
            alert(R.string.missing_or_outdated_play_services) {
                onCancelled { finish() }
                positiveButton(android.R.string.ok) {
                    finish()
                }
            }.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The resultCode is ignored; the Play services status is queried again instead.
            REQUEST_UPDATE_PLAY_SERVICES -> onUpdatePlayServicesResult()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    companion object {
        enum class InitState {
            STARTED,
            PERMISSIONS_OK,
            API_OK
        }

        private const val REQUEST_GRANT_PERMISSIONS = 1
        private const val REQUEST_UPDATE_PLAY_SERVICES = 2
        /**
         * Order matters: onRequestPermissionsResult compares the returned array with this one
         * element by element.
         */
        private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
