/*
 * Stores recorded positions as a list of segments, each a list of points. While a map view is
 * assigned, it also draws each segment as a Polyline layer using the subclass's paint. add starts
 * a new segment, update appends a point to the newest segment and its polyline, and clear drops
 * everything and leaves one empty segment. segments always holds the data; polylines mirrors it
 * one-to-one only while mapView is non-null. update needs at least one segment, because
 * LinkedList.last throws NoSuchElementException on an empty list.
 */
package com.galbetro.navigator

import java.util.LinkedList
import org.mapsforge.core.graphics.Paint
import org.mapsforge.core.graphics.Style
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.layer.overlay.Polyline

abstract class Segments {
    protected var mapView: NavigatorMapView? = null
    /**
     * Same order as segments while a map view is assigned, empty otherwise, so polylines.last
     * belongs to segments.last.
     */
    private val polylines = LinkedList<Polyline>()
    protected val segments = LinkedList<Segment>()

    /**
     * Read once when each polyline is built, so a change of paint affects only polylines created
     * afterwards.
     */
    abstract val paint: Paint?

    protected fun strokePaint(color: Int, dashed: Boolean = false): Paint {
        val strokePaint = AndroidGraphicFactory.INSTANCE.createPaint()
        strokePaint.setStyle(Style.STROKE)
        strokePaint.color = color
        strokePaint.strokeWidth = 6f
        if (dashed) {
            // Gives 10-pixel dashes with 10-pixel gaps.
            strokePaint.setDashPathEffect(floatArrayOf(10f, 10f))
        }
        return strokePaint
    }

    fun add() {
        val segment = Segment()
        segments.add(segment)
        if (mapView != null) {
            addPolyline(segment)
        }
    }

    fun update(point: LatLong) {
        segments.last.add(point)
        if (mapView != null) {
            polylines.last.latLongs.add(point)
        }
    }

    fun clear() {
        segments.clear()
        removePolylines()
        // Keeps one segment in place so that update can be called straight after clear.
        add()
    }

    private fun addPolyline(segment: Segment) {
        val polyline = Polyline(paint, AndroidGraphicFactory.INSTANCE)
        for (p in segment.points) {
            polyline.latLongs.add(p)
        }
        polylines.add(polyline)
        mapView!!.addLayer(polyline)
    }

    open fun assignMapView(mapView: NavigatorMapView?) {
        // Runs before mapView is replaced so the old layers come off the view that holds them.
        removePolylines()
        this.mapView = mapView
        if (this.mapView != null) {
            for (segment in segments) {
                addPolyline(segment)
            }
        }
    }

    private fun removePolylines() {
        if (mapView != null) {
            for (polyline in polylines) {
                mapView!!.removeLayer(polyline)
            }
        }
        polylines.clear()
    }

    /**
     * Only touches existing polylines; ones built later by add or assignMapView keep the Polyline
     * default.
     */
    fun setVisible(visible: Boolean) {
        for (pl in polylines) {
            pl.isVisible = visible
        }
    }

    protected inner class Segment {
        val points = LinkedList<LatLong>()

        internal fun add(point: LatLong) {
            points.add(point)
        }
    }
}
