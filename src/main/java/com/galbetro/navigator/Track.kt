/*
 * Segments whose new polylines are drawn green from GPS and orange while an external location
 * source is in use. Both paints are created only once a map view is assigned.
 */
package com.galbetro.navigator

import android.databinding.Observable
import org.mapsforge.core.graphics.Paint

class Track : Segments() {
    private var deadReckoningPaint: Paint? = null
    private var gpsPaint: Paint? = null

    override fun assignMapView(mapView: NavigatorMapView?) {
        if (mapView != null) {
            gpsPaint = strokePaint(RADIANT_GREEN_TRANSPARENT)
            deadReckoningPaint = strokePaint(DEEP_ORANGE_TRANSPARENT)
        }
        super.assignMapView(mapView)
    }

    /**
     * Chosen when a polyline is built, so a switch of source changes the colour only of segments
     * started later.
     */
    override val paint: Paint?
        get() = if (mapView?.state?.isUsingExternalLocation?.get() == true) deadReckoningPaint else gpsPaint

    val showTrackListener: Observable.OnPropertyChangedCallback
            = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            // Needs a map view assigned, because mapView!! throws otherwise.
            setVisible(mapView!!.state?.showTrack?.get() == true)
        }
    }
}
