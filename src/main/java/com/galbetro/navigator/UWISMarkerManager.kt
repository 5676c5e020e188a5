/*
 * Keeps one UWISMarker per record type and id, creating it for the first record and updating it
 * afterwards. It also routes alarms to the marker of the diver they name. Records arriving before
 * setMapView are dropped.
 */
package com.galbetro.navigator

import com.galbetro.navigator.UWISDivingData.UWISDivingDataType

class UWISMarkerManager {
    private var mapView: NavigatorMapView? = null
    private val markers = mutableMapOf<Pair<UWISDivingDataType, Int>, UWISMarker>()

    fun setMapView(mapView: NavigatorMapView) {
        this.mapView = mapView
    }

    fun updateView(udd:UWISDivingData) {
        val view = mapView ?: return

        val markerKey = Pair(udd.dataType, udd.id)
        val marker = markers[markerKey]
        if(marker != null) {
            marker.update(udd)
        } else {
            markers[markerKey] = UWISMarker(udd, view)
        }
    }

    /**
     * Alarm id 1 is ignored; others go to the first diver-type marker whose id equals diverId.
     */
    fun addAlarm(alarm:UWISAlarm) {
        if(alarm.alarmId == 1) {
            return
        }

        val key = markers.keys.firstOrNull({ (
                it.first == UWISDivingDataType.PAIR ||
                it.first == UWISDivingDataType.DIVE_MASTER || it.first == UWISDivingDataType.OTHER_DIVER
                ) && it.second == alarm.diverId })
        if(key != null) {
            markers[key]?.addAlarm(alarm)
        }
    }
}

/**
 * Glyph widths per type, filled by UWISMarker.markerWidth.
 */
val markerWidths = mutableMapOf<UWISDivingDataType, Int>()
