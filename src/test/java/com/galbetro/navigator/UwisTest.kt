/*
 * Sends UWIS broadcasts to the main screen and checks how it reacts: data about the diver itself
 * drives location, depth and temperature, data about other divers becomes map markers, alarms show
 * a banner or make a marker blink, and the alarm list and SOS fields send requests. Each test
 * broadcasts through receive and reads outgoing broadcasts from the Robolectric shadow of the
 * application. Data types follow the diving data rules, where 0 and 1 are the diver itself.
 */
package com.galbetro.navigator

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.layer.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UwisTest {
    /**
     * Extras other than Int, Double, Boolean and String are dropped without error, and idling lets
     * the receiver's work finish before the test reads anything.
     */
    private fun MainActivity.receive(action: Int, vararg extras: Pair<String, Any>) {
        val intent = Intent(getString(action))
        for ((key, value) in extras) when (value) {
            is Int -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
        }
        sendBroadcast(intent)
        idle()
    }

    private fun MainActivity.sent(action: String) =
            shadowOf(application).broadcastIntents.filter { it.action == action }

    /**
     * Diver markers are the map's markers that are not UserMarker instances.
     */
    private fun diverMarkers(main: MainActivity) =
            main.mapView().layerManager.layers.filter { it is Marker && it !is UserMarker }.map { it as Marker }

    @Test
    fun divingDataAboutThisDiverSwitchesToItsLocationDepthAndTemperature() {
        val main = launch().get()
        // Dead reckoning is paused so the received position is not moved on by the ticks before it
        // is read.
        main.state.deadReckoningPaused.set(true)
        main.receive(R.string.action_diving_data, "type" to 0, "id" to 3, "latitude" to 0.004,
                "longitude" to 0.005, "depth" to 12.34, "temperature" to 15.5)
        // Type 0 is the diver itself, so the screen switches to the external location and takes
        // its depth and temperature.
        assertTrue(main.state.isUsingExternalLocation.get())
        assertEquals(LatLong(0.004, 0.005), main.state.location.get())
        assertEquals("12.3 m", main.text(R.id.depth))
        assertEquals("15.5 °C", main.text(R.id.temperature))
        assertEquals(1.0f, main.findViewById<View>(R.id.location)!!.alpha)
        // Data about this diver also sends exactly one ALARM_LIST request.
        assertEquals(1, main.sent("com.galbetro.uwis.ALARM_LIST").size)

        main.receive(R.string.action_diving_data, "type" to 1, "id" to 3, "depth" to 14.0)
        assertEquals(LatLong(0.004, 0.005), main.state.location.get())
        // A message without coordinates keeps the last point but dims the location field from 1.0
        // to 0.2, while depth still updates.
        assertEquals(0.2f, main.findViewById<View>(R.id.location)!!.alpha)
        assertEquals("14.0 m", main.text(R.id.depth))
    }

    @Test
    fun otherDiversBecomeMarkersThatMoveAndHide() {
        val main = launch().get()
        main.receive(R.string.action_diving_data, "type" to 4, "id" to 7, "name" to "Ann",
                "latitude" to 0.001, "longitude" to 0.001, "depth" to 9.24, "visibility" to 1)
        main.receive(R.string.action_diving_data, "type" to 2, "id" to 8, "name" to "Bob", "visibility" to 1)
        val markers = diverMarkers(main)
        assertEquals(2, markers.size)
        assertEquals(LatLong(0.001, 0.001), markers[0].latLong)
        // Bob sent no coordinates, so his marker exists without a position.
        assertNull(markers[1].latLong)
        assertTrue(markers[0].bitmap.width > markers[1].bitmap.width / 2)

        val labelWidth = markers[0].bitmap.width
        main.receive(R.string.action_diving_data, "type" to 4, "id" to 7, "name" to "Ann",
                "latitude" to 0.002, "longitude" to 0.003, "depth" to 15.75, "visibility" to 1)
        assertEquals(2, diverMarkers(main).size)
        // The list was captured before the update, so markers[0] is the same Marker object, now
        // moved and redrawn with a wider bitmap.
        assertTrue(markers[0].bitmap.width > labelWidth)
        assertEquals(LatLong(0.002, 0.003), markers[0].latLong)
        main.receive(R.string.action_diving_data, "type" to 4, "id" to 7, "name" to "Ann", "visibility" to 0)
        // Visibility 0 removes Ann's marker and leaves Bob's.
        assertEquals(listOf(markers[1]), diverMarkers(main))
        // Data about other divers never switches the screen to the external location.
        assertFalse(main.state.isUsingExternalLocation.get())
    }

    @Test
    fun alarmForThisDiverShowsTheBannerAndItsTapAcknowledges() {
        val main = launch().get()
        main.state.deadReckoningPaused.set(true)
        // Data of type 0 with id 3 makes diver 3 this diver, so the alarms below addressed to
        // diverId 3 are its own.
        main.receive(R.string.action_diving_data, "type" to 0, "id" to 3, "latitude" to 0.0, "longitude" to 0.0)
        // The list must arrive first: it turns alarmId 5 into the "Air : Low air" text that the
        // banner shows.
        main.receive(R.string.action_list_ready, "json" to """[{"alarmId":5,"name":"Air","description":"Low air"}]""")
        main.receive(R.string.action_alarm, "alarmId" to 5, "priority" to 1, "diverId" to 3, "ackRequested" to true)
        val banner = main.findViewById<FrameLayout>(R.id.alarm)!!
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("[Air : Low air]", main.text(R.id.alarm_text))
        val blink = main.findViewById<FrameLayout>(R.id.alarm_blink)!!
        // Priority 1 counts as red, so the blinking layer is coloured uwisAlarmRed.
        assertEquals(main.getColor(R.color.uwisAlarmRed), (blink.background as ColorDrawable).color)
        // Danger pattern: lit 250 ms, dark 250 ms, ... over 4250 ms.
        assertEquals(1f, blink.animation.interpolator.getInterpolation(0f))
        // 300 ms into the 4250 ms cycle falls in the first dark gap, between 250 and 500 ms, so
        // the interpolation reads 0.
        assertEquals(0f, blink.animation.interpolator.getInterpolation(300f / 4250))

        main.receive(R.string.action_alarm, "alarmId" to 6, "priority" to 4, "diverId" to 3)
        main.receive(R.string.action_alarm, "alarmId" to 7, "priority" to 4, "diverId" to 3)
        // Only alarm 5 asked for acknowledgement, so the first tap sends one ack carrying its id
        // and the banner moves on to a priority 4 alarm in yellow.
        banner.performClick()
        idle()
        assertEquals(listOf(5), main.sent(main.getString(R.string.action_alarm_ack)).map { it.getIntExtra("alarmId", -1) })
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(main.getColor(R.color.uwisAlarmYellow), (blink.background as ColorDrawable).color)
        banner.performClick()
        idle()
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick()
        idle()
        // With three alarms queued it takes three taps to hide the banner, and alarms 6 and 7 add
        // no acks.
        assertEquals(View.GONE, banner.visibility)
        assertEquals(1, main.sent(main.getString(R.string.action_alarm_ack)).size)
    }

    @Test
    fun alarmForAnotherDiverMakesItsMarkerBlink() {
        val main = launch().get()
        main.receive(R.string.action_diving_data, "type" to 4, "id" to 7, "name" to "Ann",
                "latitude" to 0.001, "longitude" to 0.001, "visibility" to 1)
        val marker = diverMarkers(main).single()
        Thread.sleep(200)
        val normal = marker.bitmap
        // An alarm for diver 7 swaps that marker's bitmap for a different object, while the banner
        // for this diver stays hidden.
        main.receive(R.string.action_alarm, "alarmId" to 5, "priority" to 1, "diverId" to 7)
        Thread.sleep(100)
        assertNotSame(normal, marker.bitmap)
        assertEquals(View.GONE, main.findViewById<View>(R.id.alarm)!!.visibility)
    }

    @Test
    fun alarmListArrivesAndTheAlarmFieldSendsTheChosenAlarm() {
        val main = launch().get()
        main.tap(R.id.action_get_alarmlist)
        assertEquals(1, main.sent("com.galbetro.uwis.ALARM_LIST").size)
        main.tap(R.id.alarm_field)
        // Before any list has arrived, tapping the alarm field shows the no-connection dialog
        // instead of a choice.
        assertEquals(main.getString(R.string.Err_no_connect_uwis), shadowOf(latestAlert()).title.toString())

        main.tap(R.id.action_get_alarmlist)
        main.receive(R.string.action_list_ready, "json" to
                """[{"alarmId":4,"name":"Air","description":"Low air"},{"alarmId":2,"name":"Up","description":"Ascend"}]""")
        assertEquals(mapOf("Air : Low air" to 4, "Up : Ascend" to 2), main.state.alarms.getMap())
        main.tap(R.id.alarm_field)
        assertEquals(main.getString(R.string.send_alarm), shadowOf(latestAlert()).title.toString())
        // Position 0 holds alarm 2, which came second in the JSON, so position 1 is alarm 4.
        assertEquals(" (#2)  Up : Ascend", latestAlert().listView.getItemAtPosition(0).toString())
        choose(1)
        // Choosing that entry sends an alarm request carrying alarmId 4.
        assertEquals(listOf(4), main.sent(main.getString(R.string.action_alarm_request)).map { it.getIntExtra("alarmId", -1) })
    }

    @Test
    fun sosNeedsASecondTapWithinTwoSeconds() {
        val main = launch().get()
        main.tap(R.id.sos_field)
        assertEquals(main.getString(R.string.confirm_sos), sosText(main))
        // The confirmation lapses after two seconds, so after 2300 ms the field reverts and
        // nothing has been sent.
        Thread.sleep(2300)
        idle()
        assertEquals(main.getString(R.string.sos), sosText(main))
        assertTrue(main.sent(main.getString(R.string.action_alarm_request)).isEmpty())

        main.tap(R.id.sos_field)
        main.tap(R.id.sos_field)
        // Two taps within the window send alarmId 1 and show the sent text, which also reverts
        // after two seconds.
        assertEquals(listOf(1), main.sent(main.getString(R.string.action_alarm_request)).map { it.getIntExtra("alarmId", -1) })
        assertEquals(main.getString(R.string.sos_sent), sosText(main))
        Thread.sleep(2300)
        idle()
        assertEquals(main.getString(R.string.sos), sosText(main))
    }
}
