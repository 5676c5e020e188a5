/*
 * Builds line segments from touch gestures on the map and saves them to CSV text or loads them
 * back. A touch down calls add(), and each move calls update() with the touched position. The map
 * is then redrawn. In the CSV form a blank record stands between segments. Two segments of two
 * points each give the header, a blank line, two rows, another blank line and two more rows.
 * Reading that text back calls add() at each blank line and update() for each row.
 */
package com.galbetro.navigator

import android.view.MotionEvent
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.apache.commons.csv.CSVPrinter
import org.mapsforge.core.graphics.Paint
import org.mapsforge.core.model.LatLong
import java.io.IOException

class Annotations : Segments(), CSVable {

    private var annotationPaint: Paint? = null

    /**
     * Stays null until a non-null map view has been assigned.
     */
    override val paint get() = annotationPaint

    /**
     * A null map view keeps whatever paint was created before.
     */
    override fun assignMapView(mapView: NavigatorMapView?) {
        if (mapView != null) {
            annotationPaint = strokePaint(RADIANT_GREEN, true)
        }
        super.assignMapView(mapView)
    }

    /**
     * mapView must already be assigned, or the !! calls throw; every event is consumed.
     */
    fun handleEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                add()
            }
            MotionEvent.ACTION_MOVE -> {
                // If the touch cannot be turned into a position, no point is added, but the layers
                // are still redrawn below.
                mapView!!.eventLatLong(event)?.let { update(it) }
            }
        }
        mapView!!.apply {
            layerManager.redrawLayers()
            repaint()
        }
        return true
    }

    /**
     * The blank separator lines come back as one-field records that do not match the two-column
     * header, so they fail isConsistent and start a segment. A malformed number stops the import,
     * and the records read before it stay applied.
     */
    override fun fromCsv(csv: String) {
        try {
            val parser = CSVParser.parse(csv, CSVFormat.EXCEL.withFirstRecordAsHeader())
            parser.records.forEach { record ->
                if (record.isConsistent) {
                    update(LatLong(record.get("lat").toDouble(), record.get("lon").toDouble()))
                } else {
                    add()
                }
            }
        } catch (e: IOException) {
            return
        } catch (e: NumberFormatException) {
            return
        }
    }

    override fun toCsv(): String? {
        val out = StringBuilder()
        try {
            // The header is written once, before any segment, so each segment begins with an empty
            // line.
            val printer = CSVPrinter(out, CSVFormat.EXCEL.withHeader("lat", "lon"))
            segments.forEach { segment ->
                printer.println()
                segment.points.forEach { point ->
                    printer.printRecord(point.latitude, point.longitude)
                }
            }
        } catch (e: IOException) {
            // A printing failure gives null instead of partial text.
            return null
        }
        return out.toString()
    }

}
