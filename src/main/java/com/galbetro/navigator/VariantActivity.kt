/*
 * Bridges broadcasts from an external diving system into the navigator's shared state, map markers
 * and alarm handling. onStart registers the receiver for three actions and reloads the alias-to-id
 * alarm map from state, and onStop unregisters it. Reports about ourselves feed location, depth
 * and temperature into state while external location is on, and reports about others update
 * markers. The first self report switches to external location once and requests the alarm list.
 * That list arrives through listReadyReceived and refills the alias map used to label and send
 * alarms.
 */
package com.galbetro.navigator

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import org.jetbrains.anko.selector
import org.mapsforge.core.model.LatLong
import kotlin.concurrent.thread

class VariantActivity(private val activity: MainActivity) {
    /**
     * Set on the first self report, so external location is switched on only once per instance,
     * even if it is later turned off.
     */
    private var modeAlreadyAutoset = false
    /**
     * True from a user request for the alarm list until listReadyReceived runs; onAlarmClicked
     * checks it to choose which dialog to show.
     */
    private var weAreWaitingNewAlarmList = false
    private val active: Boolean get() = activity.state.isUsingExternalLocation.get()
    val receiver: UWISDataReceiver = UWISDataReceiver(this)
	val markers = UWISMarkerManager()
	val alarms = UWISAlarmManager(activity)
	/**
	 * Alarm alias text mapped to alarm id; menus sort it by id rather than by insertion order.
	 */
	private var alarmIdsByAlias: LinkedHashMap<String, Int> = LinkedHashMap()
    val descriptionManager = UWISAlarms()

    fun onCreate(savedInstanceState: Bundle?) { }

    fun onStart() {
        val filter: IntentFilter = IntentFilter()
        filter.addAction(activity.getString(R.string.action_diving_data))
        filter.addAction(activity.getString(R.string.action_alarm))
        filter.addAction(activity.getString(R.string.action_list_ready))
        activity.registerReceiver(receiver, filter)
        // Restore alarm list from the navigator state
        alarmIdsByAlias = activity.state.alarms.getMap()
    }
    fun onStop() {
        activity.unregisterReceiver(receiver)
    }
    fun onResume() { }
    fun onRestart() { }
    fun onPause() { }
    fun onDestroy() { }

	fun onDivingDataReceived(divingData: UWISDivingData) {
        if (divingData.isSelf) {
            // Switch to external location on the first report about ourselves
            if (!modeAlreadyAutoset) {
                activity.state.isUsingExternalLocation.set(true)
                modeAlreadyAutoset = true
                // getAlarmList clears the alias map before broadcasting, so it stays empty until
                // listReadyReceived refills it.
                getAlarmList()
            }
        }

        if (divingData.isSelf) {
			alarms.selfId = divingData.id
		}

        if (!divingData.isSelf)
		    markers.updateView(divingData)

        val state = activity.state
        // Only our own reports drive position, depth and temperature, and only while external
        // location is on.
        if (state.isUsingExternalLocation.get() && divingData.isSelf) {
            if (divingData.hasValidLocation) {
                state.location.set(LatLong(divingData.latitude, divingData.longitude))
            }
            // Depth and temperature are still stored when the fix is invalid; location keeps its
            // last valid value and this flag marks it stale.
            state.hasInvalidExternalLocation.set(!divingData.hasValidLocation)
            state.depth.set(divingData.depth)
            state.temperature.set(divingData.temperature)
        }
    }

    fun onMapViewReady(mapView: NavigatorMapView) {
        markers.setMapView(mapView)
    }

    fun onAlarmReceived(alarm: UWISAlarm) {
        // Collects every alias mapped to this alarm id; keys.toString() then gives for example [a,
        // b], or [] when none match.
        val map = alarmIdsByAlias
                .filterValues { value -> value == alarm.alarmId }

        alarm.aliasDescription = map.keys.toString()

        // The alarm is passed to the marker manager only when addAlarm returns false.
        if (!alarms.addAlarm(alarm))
            markers.addAlarm(alarm)
    }

    fun onAlarmListClicked() {
        weAreWaitingNewAlarmList = true
        getAlarmList()
    }
    private fun sendAlarm(id: Int) {
        val intent = Intent()
        intent.action = activity.getString(R.string.action_alarm_request)
        intent.putExtra("alarmId", id)
        activity.sendBroadcast(intent)
    }
    private fun getAlarmList() {
        alarmIdsByAlias.clear()
        val intent = Intent()
        intent.action = "com.galbetro.uwis.ALARM_LIST"
        activity.sendBroadcast(intent)
    }
    private fun onSosClicked() {
        if (activity.state.sosConfirmPending.get()) {
            // A second tap while confirmation is pending sends the alarm and shows the sent state
            // for two seconds.
            sendAlarm(1)
            activity.state.sosSent.set(true)
            activity.state.sosConfirmPending.set(false)
            thread {
                Thread.sleep(2000)
                activity.state.sosSent.set(false)
            }
        }
        else {
            activity.state.sosConfirmPending.set(true)
            // A first tap only arms confirmation, which lapses after two seconds unless tapped
            // again.
            thread {
                Thread.sleep(2000)
                activity.state.sosConfirmPending.set(false)
            }
        }
    }
    private fun onAlarmClicked() {
        if (!weAreWaitingNewAlarmList) {
            // Entries {b=3, a=1} become labels " (#1)  a" and " (#3)  b"; keys keeps the same
            // order, so index i maps back to the chosen alias.
            val sortmap = alarmIdsByAlias
                    .entries.sortedBy { it.value }.map { it.toPair() }.toMap()
            val keys = sortmap.keys.toList()
            val labels = sortmap.entries.map { " (#${it.value})  ${it.key}" }

            // The id comes from the list as shown, which a new list request may clear meanwhile.
            activity.selector(activity.getString(R.string.send_alarm), labels) { _, i ->
                sendAlarm(sortmap[keys[i]]!!)
            }
        }
        else {
            alarmIdsByAlias.clear()
            val sortmap = alarmIdsByAlias
                    .entries.sortedBy { it.value }.map { it.toPair() }.toMap()
            val keys = sortmap.keys.toList()
            val labels = sortmap.entries.map { " (#${it.value})  ${it.key}" }

            activity.selector(activity.getString(R.string.Err_no_connect_uwis), labels) { _, i ->
                sendAlarm(alarmIdsByAlias[keys[i]]!!)
            }
        }
    }

    fun onFieldClicked(view: View) {
        when (view.id) {
            R.id.alarm_field -> onAlarmClicked()
            R.id.sos_field -> onSosClicked()
        }
    }

    fun listReadyReceived(alarmList: UWISAlarmDescriptionList) {
        // The flag is cleared here, so later alarm clicks show the send dialog.
        weAreWaitingNewAlarmList = false
        activity.state.alarms.update(alarmList)
        for (alarm in alarmList.alarms)
            // If an alias appears twice in the list, the later id wins.
            alarmIdsByAlias[alarm.aliasDescription] = alarm.alarmId
    }

	companion object {
        const val TAG = "VMERNAV/VA"
    }
}
