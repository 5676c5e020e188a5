/*
 * Hosts a map navigator: it binds one NavigatorState to the layout, feeds it compass headings and
 * fused location fixes, and turns drawer, menu and dialog callbacks into state changes. onCreate
 * checks the map directory first. It then loads user data, binds views, connects the ApiClient,
 * starts the compass and begins a 16 ms tick. Location updates are requested, and the map view
 * gets the state, only after the client reports a connection. Each lifecycle call is passed on to
 * a VariantActivity, user data is saved on pause, and compass accuracy callbacks keep at most one
 * of two dialogs on screen.
 */
package com.galbetro.navigator

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.databinding.DataBindingUtil
import android.location.Location
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.annotation.IdRes
import android.support.v4.widget.DrawerLayout
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.galbetro.navigator.databinding.ActivityMainBinding

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import android.support.v7.app.AppCompatActivity

import kotlin.math.abs

import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.longToast
import org.jetbrains.anko.selector
import org.jetbrains.anko.sdk27.coroutines.onLongClick

import org.mapsforge.core.model.LatLong
import org.mapsforge.map.android.graphics.AndroidGraphicFactory

/**
 * The listener interfaces let the marker, speed, drift and manual location dialogs and the
 * ApiClient call back here, and each callback writes into state.
 */
class MainActivity : AppCompatActivity(),
        MarkerDialogFragment.MarkerListener,
        ApiClient.ApiClientListener,
        DivingSpeedDialogFragment.SpeedListener,
        DriftDialogFragment.DriftListener,
        ManualLocationDialogFragment.LocationListener {

    /**
     * Assigned in onCreate only after the map directory check succeeds, so onDestroy tests
     * isInitialized before touching it.
     */
    private lateinit var client: ApiClient
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the activity; it schedules tick.
     */
    private val timerHandler = Handler()
    /**
     * Both dialog references are kept so the accuracy callbacks can test isShowing and dismiss the
     * other one.
     */
    private var deviationDialog: AlertDialog? = null
    private var compassCalibrationDialog: AlertDialog? = null
    /**
     * Receives each lifecycle call this activity gets, plus alarm list and field clicks and the
     * ready map view.
     */
    private val variant = VariantActivity(this)

    /**
     * Private preferences file named by a string resource; it holds the showDeviationDialog
     * opt-out flag.
     */
    private fun getPreferences(): SharedPreferences = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE)

    /**
     * These three lookups use !!, so a layout without the view throws instead of returning null.
     */
    private fun getDrawer(): FrameLayout = findViewById<FrameLayout>(R.id.drawer_view)!!
    private fun getDrawerLayout(): DrawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
    private fun getMapView(): NavigatorMapView = findViewById<NavigatorMapView>(R.id.map_view)!!
    /**
     * Compass rose and drift field are optional: null when missing or when the lookup throws
     * IllegalStateException, and callers use ?. on them.
     */
    private fun getCompassRose(): ImageView? = try { findViewById<ImageView>(R.id.compass_rose) } catch (e: IllegalStateException) { null }
    private fun getDriftField(): LinearLayout? = try { findViewById<LinearLayout>(R.id.drift_field) } catch (e: IllegalStateException) { null }
    private fun getTimerField(): LinearLayout = findViewById<LinearLayout>(R.id.timer_field)!!
    private fun getActionBarView() = findViewById<View>(R.id.action_bar)
    private fun getActionContextBar() = findViewById<View>(R.id.action_context_bar)

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        // Tapping the context bar ends whichever action mode is running, marker editing or
        // annotation.
        getActionContextBar()?.setOnClickListener { mode?.finish() }
    }

    /**
     * Null entries are listed under the placeholder name, and the index passed to the callback
     * matches the position in files.
     */
    private fun fileSelector(titleRes: Int, files: List<File?>, onClickListener: (DialogInterface, Int)->Unit) =
        selector(getString(titleRes), files.map { it?.name ?: getString(R.string.placeholder_none) }, onClickListener)

    private fun mapSelector() {
        val files = NavigatorFileUtils.getFilesWithExtension(".map")
        fileSelector(R.string.select_map, files) { _, i ->
            getMapView().setMapLayer(files[i])
        }
    }

    private fun overlaySelector() {
        // The leading null gives the user a "none" choice, which passes null to setOverlay.
        val files = mutableListOf<File?>(null)
        files.addAll(NavigatorFileUtils.getOverlayFiles())
        fileSelector(R.string.action_select_overlay, files) { _, i ->
            try {
                getMapView().setOverlay(files[i])
            } catch (e: Exception) {
                // A failed overlay load is reported as a toast with the file and the exception
                // message instead of crashing.
                longToast(getString(R.string.error_loading, files[i], e.message))
            }
        }
    }

    private fun targetMarkerSelector() {
        // As with overlays, index 0 is null, so choosing it clears the target marker.
        val markers = mutableListOf<Markers.MapMarker?>(null)
        markers.addAll(state.markers)

        val names = markers.map { it?.name ?: getString(R.string.placeholder_none) }
        selector(getString(R.string.action_go_to_marker), names) { _, i ->
            state.targetMarker.set(markers[i])
        }
    }

    companion object {
        /**
         * Both the tick period and the time step given to dead reckoning, in milliseconds; about
         * 62 ticks a second.
         */
        private const val INTERVAL = 16L
    }

    private val compassListener = object : Compass.CompassListener {
        override fun compassReadingChanged(course: Float) {
            // Adds declination and wraps into 0..360; adding 360 first keeps small negative sums
            // positive, e.g. course 5 with declination -10 gives 355, and course 350 with
            // declination 15 gives 5.
            val declinated = (course + 360 + state.declination) % 360
            // Changes of 0.2 degrees or less are dropped so sensor jitter does not update the
            // bound course; a wrap such as 359.9 to 0.1 still counts as a change.
            if (abs(state.course.get() - declinated) > 0.2) {
                state.course.set(declinated)
            }
        }
    }

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(loc: Location) {
            // Device location is only plotted when neither an external
            // nor a manual location is in use.
            if (!state.isUsingExternalLocation.get() && state.manualLocation.get() == null)
                // Fixes with NaN coordinates are skipped, but accuracy is always stored, even
                // while an external or manual location is in use.
                if (!loc.latitude.isNaN() && !loc.longitude.isNaN())
                    state.location.set(LatLong(loc.latitude, loc.longitude))
            state.accuracy.set(loc.accuracy)
        }
    }

    /**
     * Built during field initialization with this activity; started in onCreate and stopped in
     * onDestroy only if started.
     */
    private val compass = Compass(this, compassListener)
    /**
     * Public so the layout binding, the action modes and the map view share one instance.
     */
    val state = NavigatorState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        variant.onCreate(savedInstanceState)

        // The map directory is checked before anything else; on IOException a dialog offers only a
        // close button that finishes the activity, and the return skips all later setup.
        try {
            NavigatorFileUtils.ensureMapDir(this)
        } catch (e: IOException) {
            AlertDialog.Builder(this)
                .setTitle(R.string.error_map_directory_title)
                .setMessage(R.string.error_map_directory_message)
                .setPositiveButton(R.string.close) { dialog, _ ->
                    finish()
                    dialog.dismiss()
                }
                .create()
                .show()
            return
        }

        // Stored user data is loaded before the binding so the first layout already shows it.
        state.readUserData()
        // Mapsforge needs its graphic factory created before any of its map views are inflated by
        // setContentView below.
        AndroidGraphicFactory.createInstance(this.application)

        // View
        val binding: ActivityMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        binding.state = state

        // Action Bar
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_action_menu)
            it.setDisplayHomeAsUpEnabled(true)
        }
        // Tapping the action bar itself toggles the drawer, just like the home button.
        getActionBarView()?.setOnClickListener { toggleDrawer() }

        // Timer and Drift
        getDriftField()?.onLongClick(returnValue = true) { state.drift.reset() }
        getTimerField().onLongClick(returnValue = true) { state.timer.reset() }

        // Location
        client = ApiClient(this, this)
        // Connection completes later through onApiClientConnected or onApiClientConnectionFailed.
        client.connect()

        // Compass
        compass.start()

        // Timer
        timerHandler.post(tick)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) return

        // Find the compass size from resources.
        val compassSize = resources.getDimensionPixelSize(R.dimen.compass_size)
        getCompassRose()?.let {
            it.translationY = (compassSize / 2).toFloat()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button toggles the drawer; marking the location needs a known position.
            android.R.id.home -> { toggleDrawer(); true }
            R.id.action_mark_location -> { markLocationDialog(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun toggleDrawer() {
        val drawerLayout = getDrawerLayout()
        if (drawerLayout.isDrawerOpen(getDrawer()))
            drawerLayout.closeDrawer(getDrawer())
        else
            drawerLayout.openDrawer(getDrawer())
    }

    /**
     * Public for layout click bindings; ids not listed below only close the drawer.
     */
    fun onDrawerItemClicked(item: View) {
        // Always close the drawer.
        getDrawerLayout().closeDrawers()

        when (item.id) {
            R.id.action_select_map -> mapSelector()
            R.id.action_select_overlay -> overlaySelector()
            // MarkerMode gets the platform fragmentManager so it can show marker dialogs itself.
            R.id.action_edit_markers -> startActionMode(MarkerMode(state, fragmentManager))
            R.id.action_import_markers -> importMarkers()
            R.id.action_export_markers -> exportMarkers()
            R.id.action_annotate_map -> startActionMode(AnnotationMode(state))
            R.id.action_go_to_marker -> targetMarkerSelector()
            R.id.action_toggle_map_rotation -> toggleMapRotation()
            R.id.action_toggle_show_track -> state.showTrack.set(!state.showTrack.get())
            R.id.action_reset_timer -> state.timer.reset()
            R.id.action_clear_track -> getMapView().track.clear()
            R.id.action_set_deviation -> compass.setCurrentDeviation()
            R.id.action_set_location -> setManualLocation()
            R.id.action_get_alarmlist -> getAlarmList()
        }
    }

    private fun getAlarmList() {
        variant.onAlarmListClicked()
    }

    private fun setManualLocation() {
        // Acts as a toggle: with no manual location a dialog opens, seeded with the current
        // location, which may be null; otherwise the manual location is cleared so device fixes
        // are plotted again.
        if (state.manualLocation.get() == null) {
            val dialog = ManualLocationDialogFragment.newInstance(state.location.get())
            dialog.show(fragmentManager, "ManualLocationDialogFragment")
        } else{
            state.manualLocation.set(null)
        }
    }

    /**
     * Setting location too moves the position at once instead of waiting for another update.
     */
    override fun onLocationSet(location: LatLong) {
        state.manualLocation.set(location)
        state.location.set(location)
    }

    private fun toggleMapRotation() {
        state.isMapRotating.set(!state.isMapRotating.get())
    }

    private fun importMarkers() {
        val files = NavigatorFileUtils.getFilesWithExtension(".csv")
        // Only the name is passed on; readFromMapDirCsv reads it relative to the map directory and
        // loads into state.markers.
        fileSelector(R.string.select_marker_file, files) { _, i ->
            NavigatorFileUtils.readFromMapDirCsv(state.markers, files[i].name)
        }
    }

    /**
     * Writes all markers as CSV into the public Downloads folder under a timestamp name, so
     * exports made at least a second apart do not overwrite each other.
     */
    private fun exportMarkers() {
        val markerCsv = state.markers.toCsv()

        val downloadDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Locale.US keeps the digits in the file name ASCII regardless of the device locale, and
        // dashes stand for colons, which FAT storage refuses in a name.
        val dateString =
                SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())
        val file = File(downloadDir, "$dateString.csv")

        try {
            FileUtils.writeStringToFile(file, markerCsv)
            longToast(getString(R.string.file_saved,
                    FilenameUtils.getName(file.toString())))
        } catch (e: IOException) {
            // Write failures only show a toast; no partial file handling is done here.
            longToast(getString(R.string.export_error))
        }
    }

    private fun markLocationDialog() {
        // Does nothing while the location is unknown; otherwise the dialog is prefilled with a
        // suggested marker name.
        state.location.get()?.let { l ->
            val dialog = MarkerDialogFragment.newInstance(
                l, state.markers.suggestName())
            dialog.show(fragmentManager, "MarkerDialogFragment")
        }
    }

    override fun onStart() {
        super.onStart()
        variant.onStart()
    }

    override fun onStop() {
        super.onStop()
        variant.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        variant.onRestart()
    }

    override fun onResume() {
        super.onResume()
        variant.onResume()
    }

    override fun onPause() {
        super.onPause()
        variant.onPause()
        // Saving on each pause pairs with readUserData in onCreate, so changes persist if the
        // process is later killed.
        state.writeUserData()
    }

    override fun onDestroy() {
        super.onDestroy()
        variant.onDestroy()

        // The external location flag and the tick are cleared before the early return below, so
        // they happen even when onCreate stopped early.
        state.isUsingExternalLocation.set(false)
        timerHandler.removeCallbacks(tick)
        // Without a map folder onCreate returned before the map view and the client were made.
        if (!::client.isInitialized) return
        val mapView = getMapView()
        mapView.disassociateState()
        mapView.destroyAll()
        if (compass.isStarted) compass.stop()
        // Location updates are removed before disconnecting, since the removal call needs the
        // connected client.
        if (client.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client.getClient(), locationListener)
            client.disconnect()
        }
    }

    /**
     * Each run refreshes the timer display while it runs and, when the resource flag is on, an
     * external source is in use and not paused, advances dead reckoning by INTERVAL.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (state.timer.isRunning) state.timer.notifyChange()
            if (resources.getBoolean(R.bool.setting_dead_reckoning_enabled) &&
                state.isUsingExternalLocation.get() &&
                !state.deadReckoningPaused.get())
                    state.deadReckon(INTERVAL)
            timerHandler.postDelayed(this, INTERVAL)
        }
    }

    /**
     * No permission check is made here; the fused API is asked for high accuracy fixes every 1000
     * ms, accepting them as often as every 500 ms.
     */
    @SuppressLint("MissingPermission")
    override fun onApiClientConnected() {
        // The map view gets the state only once the client is connected.
        getMapView().associateState(state)
        variant.onMapViewReady(getMapView())
        val locationRequest = LocationRequest()
                .setInterval(1000L)
                .setFastestInterval(500L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        LocationServices.FusedLocationApi.requestLocationUpdates(
                client.getClient(), locationRequest, locationListener)
    }

    /**
     * A failed connection is ignored, so the map view is never associated with state and no fixes
     * arrive.
     */
    override fun onApiClientConnectionFailed(connectionResult: ConnectionResult) {}

    fun onVariantFieldClicked(view: View) {
        variant.onFieldClicked(view)
    }

    /**
     * Toggles the timer; tick then refreshes its display while it runs.
     */
    fun onTimerClicked(view: View) { state.timer.isRunning = !state.timer.isRunning }

    fun onToggleSourceClicked(view: View) {
        state.toggleExternalLocation()
    }

    fun onSpeedClicked(view: View) {
        val dialog = DivingSpeedDialogFragment()
        dialog.show(fragmentManager, "DivingSpeedDialogFragment")
    }

    fun onZoomInClicked(view: View) = getMapView().zoomIn()
    fun onZoomOutClicked(view: View) = getMapView().zoomOut()

    fun onDriftClicked(view: View) {
        val dialog = DriftDialogFragment()
        dialog.show(fragmentManager, "DriftDialogFragment")
    }

    override fun onAddMarker(location: LatLong, name: String) {
        state.markers.add(location, name)
    }

    /**
     * index refers to the marker's position in state.markers.
     */
    override fun onEditMarker(index: Int, location: LatLong, name: String) {
        state.markers.update(index, location, name)
    }

    override fun onDriftSpeedSet(speed: Double) { state.drift.speed = speed }
    /**
     * Drift direction is taken from the current compass course, with declination already applied.
     */
    override fun onDriftDirectionSet() {
        state.drift.direction = state.course.get().toDouble() }

    override fun onDriftReset() { state.drift.reset() }

    override fun onSpeedSet(speed: Double) { state.speed.set(speed) }

    fun onCenterMapClicked(view: View) = state.isFollowingUser.set(true)

    fun onCourseClicked(view: View) {
        // Toggles the target indicator on and off.
        if (state.targetIndicator.get() != null)
            state.removeTargetIndicator()
        else
            state.setTargetIndicator()
    }

    fun onPauseClicked(view: View) = state.deadReckoningPaused.set(!state.deadReckoningPaused.get())

    fun onLowCompassAccuracy() {
        // Only one compass dialog is visible at a time: low accuracy closes the deviation prompt
        // and shows calibration at most once.
        if (deviationDialog?.isShowing == true) deviationDialog?.dismiss()
        if (compassCalibrationDialog?.isShowing == true) return
        compassCalibrationDialog = alert(
            getString(R.string.compass_needs_calibration_message),
            getString(R.string.compass_needs_calibration_title)
        ) {
            // Skip only dismisses; the reference stays so a later call can test isShowing.
            negativeButton("Skip") {}
        }.show()
    }

    fun onHighCompassAccuracy() {
        // High accuracy closes calibration and offers deviation unless it is already showing or the
        // user opted out.
        if (compassCalibrationDialog?.isShowing == true) compassCalibrationDialog?.dismiss()
        if (deviationDialog?.isShowing == true) return
        // The flag defaults to true, so the deviation prompt shows until the user opts out.
        if (!getPreferences().getBoolean("showDeviationDialog", true)) return

        deviationDialog =
            alert(
                getString(R.string.set_compass_deviation_message),
                getString(R.string.set_compass_deviation_title)
            ) {
                // The opt-out is stored with apply, which writes in the background.
                negativeButton(getString(R.string.dont_show_again)) {
                    getPreferences()
                        .edit()
                        .putBoolean("showDeviationDialog", false)
                        .apply()
                }
                positiveButton(android.R.string.ok) { }
            }.show()
    }
}

/**
 * Returns null when the view lookup throws IllegalStateException; T is inferred from the call
 * site.
 */
private fun <T : View> Activity.safeFind(@IdRes id: Int): T? = try {
    findViewById(id)
} catch (e: IllegalStateException) {
    null
}
