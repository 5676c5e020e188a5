/*
 * Checks the app's plain rules without driving a screen: how UWIS alarms sort and rate their
 * priority, how diving data reads its type, CSV round trips, compass maths on LatLong, and how the
 * map folder lists overlays and picks a default map. Alarms and diving data are built from
 * Intents, so only the extras put in reach the code under test.
 */
package com.galbetro.navigator

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mapsforge.core.model.LatLong
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date
import java.util.TreeSet

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun alarm(priority: Int, time: Long) = UWISAlarm(Intent().putExtra("priority", priority).putExtra("date", Date(time)))

    @Test
    fun alarmsSortByPriorityThenNewestAndRateTheirPriority() {
        val alarms = TreeSet(listOf(alarm(4, 1000), alarm(1, 1000), alarm(1, 3000), alarm(0, 0)))
        // Lower priority numbers sort first, and within one priority the newer date comes first: 1
        // at 3000 precedes 1 at 1000.
        assertEquals(listOf(0 to 0L, 1 to 3000L, 1 to 1000L, 4 to 1000L), alarms.map { it.priority to it.date!!.time })
        // Only priorities 0 to 2 count as red; both 3 and the negative −1 do not.
        assertEquals(listOf(true, true, true, false, false), listOf(0, 1, 2, 3, -1).map { alarm(it, 0).isRed })
        assertEquals(UWISAlarm.UWISAlarmPriority.WARNING, alarm(6, 0).priorityRating)
        assertEquals(UWISAlarm.UWISAlarmPriority.INFO, alarm(7, 0).priorityRating)
    }

    @Test
    fun divingDataTypesAndWhoIsSelf() {
        fun data(vararg extras: Pair<String, Int>) = UWISDivingData(Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
        assertEquals(UWISDivingData.UWISDivingDataType.BUOY, data("type" to 8).dataType)
        assertEquals(UWISDivingData.UWISDivingDataType.OTHER, data("type" to 9).dataType)
        assertEquals(UWISDivingData.UWISDivingDataType.OTHER, data().dataType)
        // Types 0 and 1 count as the diver itself; 2 and 4 are other divers.
        assertEquals(listOf(true, true, false, false), listOf(0, 1, 2, 4).map { data("type" to it).isSelf })
        // A latitude without a longitude does not make a valid location.
        assertFalse(UWISDivingData(Intent().putExtra("latitude", 1.0)).hasValidLocation)
    }

    @Test
    fun csvOfMarkersAnnotationsAndAlarmsReadsBackWhatItWrote() {
        // A name holding a comma and quotes must come back unchanged, which needs proper CSV
        // quoting on write and unquoting on read.
        val markers = Markers().apply { add(LatLong(1.0, 2.0), "A, \"quoted\"", 1234L) }
        val readMarkers = Markers().apply { fromCsv(markers.toCsv()!!) }
        assertEquals("A, \"quoted\"", readMarkers[0].name)
        assertEquals(1234L, readMarkers[0].time)

        val annotations = Annotations().apply {
            add(); update(LatLong(1.0, 1.0)); update(LatLong(2.0, 2.0))
            add(); update(LatLong(3.0, 3.0))
        }
        val csv = annotations.toCsv()!!
        // Two annotations, the first with two points and the second with one, must write the same
        // text after being read back.
        assertEquals(csv, Annotations().apply { fromCsv(csv) }.toCsv())

        // A row whose alarmId is not a number ("x") is dropped, and each key joins name and
        // description with " : ".
        val alarms = UWISAlarms().apply { fromCsv("alarmId,name,description\r\nx,Bad,Row\r\n7,Up,Ascend\r\n") }
        assertEquals(mapOf("Up : Ascend" to 7), alarms.getMap())
    }

    @Test
    fun bearingsAndOffsetsFollowTheCompass() {
        val origin = LatLong(0.0, 0.0)
        assertEquals(270.0, origin.bearingTo(LatLong(0.0, -1.0)), 1e-9)
        assertEquals(180.0, origin.bearingTo(LatLong(-1.0, 0.0)), 1e-9)
        // Ten knots for 3,600,000 ms is 18.52 km south, so the latitude falls by about 0.1664° and
        // the longitude stays at 0.
        val south = origin.offset(10.0, 3600000, 180.0)
        assertEquals(-0.1664, south.latitude, 1e-4)
        assertEquals(0.0, south.longitude, 1e-9)
    }

    @Test
    fun mapFolderListsOverlaysWithWorldFilesAndFallsBackToAnExistingMap() {
        NavigatorFileUtils.ensureMapDir(RuntimeEnvironment.getApplication())
        val dir = NavigatorFileUtils.mapDir
        for (name in listOf("b.png", "b.wld", "a.jpg", "a.wld", "c.png", "notes.wld")) File(dir, name).writeText("x")
        // Only images with a .wld of the same base name are listed, sorted by name: c.png has no
        // world file and notes.wld has no image.
        assertEquals(listOf("a.jpg", "b.png"), NavigatorFileUtils.getOverlayFiles().map { it.name })

        val gone = File(dir, "gone.map").apply { writeText("x") }
        NavigatorFileUtils.setDefaultMap(gone)
        assertEquals(gone, NavigatorFileUtils.getDefaultMap())
        gone.delete()
        // Once the chosen default map is deleted, the lookup falls back to base.map, which must
        // then be the only non-empty .map file.
        assertEquals(File(dir, "base.map"), NavigatorFileUtils.getDefaultMap())
        assertTrue(NavigatorFileUtils.getFilesWithExtension(".map").single().length() > 0)
    }
}
