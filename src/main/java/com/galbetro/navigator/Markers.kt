/*
 * Keeps an ordered list of named, timestamped map locations and shows each one on an attached map
 * view as a text-label overlay. Labels are made by drawing a styled TextView into a bitmap, so
 * overlays can only be built once a map view is attached. Adding, updating and removing entries
 * changes the list and touches map layers only while a view is attached. The list reads and writes
 * CSV with name, time, lat and lon columns, and a tap on the map opens a dialog filled in with the
 * tapped position and a suggested name.
 */
package com.galbetro.navigator

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.res.ResourcesCompat
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.apache.commons.csv.CSVPrinter
import org.apache.commons.csv.CSVRecord
import org.jetbrains.anko.textColor
import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.layer.overlay.Marker
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class Markers : Iterable<Markers.MapMarker>, CSVable {

// <Map>
// ##########

    private fun viewToBitmap(view: View): Bitmap {
        // A fresh view has measured sizes of 0, and a spec of 0 is UNSPECIFIED, so the view
        // measures itself to fit its content.
        view.measure(
                View.MeasureSpec.getSize(view.measuredWidth),
                View.MeasureSpec.getSize(view.measuredHeight)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.isDrawingCacheEnabled = true
        val context = mapView!!.context
        // Read from the drawing cache while it is still enabled; the cache is switched off just
        // below.
        val bitmap = android.graphics.Bitmap.createBitmap(view.drawingCache)
        val drawable = BitmapDrawable(context.resources, bitmap)
        view.isDrawingCacheEnabled = false
        return AndroidGraphicFactory.convertToBitmap(drawable)
    }

    private fun textToBitmap(text: String): Bitmap {
        val context = mapView!!.context
        val textView = TextView(context)
        textView.text = text
        textView.textColor = RADIANT_GREEN
        textView.textSize = 24f
        textView.typeface = ResourcesCompat.getFont(textView.context, R.font.blender_pro)
        return viewToBitmap(textView)
    }

    private var mapView: NavigatorMapView? = null
    private var markerDotWidth = 0

    fun setMapView(mapView: NavigatorMapView?) {
        // Runs before the field is replaced, so layers leave the previous view and not the new
        // one.
        this.removeLayers()
        this.mapView = mapView
        if(this.mapView == null)
            return
        // Width of the dot alone, used by each marker to centre the dot rather than the whole
        // label on its location.
        this.markerDotWidth = textToBitmap(Markers.markerDot).width
        this.markers.forEach {
            // Markers already built keep their overlay, so switching views adds the same overlay
            // objects to the new view.
            it.createMarker()
            this.mapView?.addLayer(it.marker)
        }
    }

// <CSV>
// ##########

    override fun fromCsv(csv: String) {
        val csvRecords: Iterable<CSVRecord>
        try {
            // The header row lets columns be read by name, in any order.
            val parser = CSVParser.parse(csv, CSVFormat.RFC4180.withFirstRecordAsHeader())
            csvRecords = parser.records
        } catch (e: IOException) {
            return
        }
        for (r in csvRecords) {
            val name: String
            val location: LatLong
            try {
                name = r["name"]
                // A missing column or a non-numeric coordinate (NumberFormatException is an
                // IllegalArgumentException) drops only this record.
                location = LatLong(r["lat"].toDouble(), r["lon"].toDouble())
            } catch (e: IllegalArgumentException) {
                // Missing location or name, we skip non-blocking
                continue
            }
            try {
                // A missing time column or a badly formatted time falls back to the default, which
                // is the time of import.
                this.add(location, name, Markers.DATE_FORMAT.parse(r["time"]).time)
            } catch (e: IllegalArgumentException) {
                // Missing or invalid timestamp, that's okay
                this.add(location, name)
            } catch (e: ParseException) {
                this.add(location, name)
            }
        }
    }

    override fun toCsv(): String? {
        val csv: StringBuilder = StringBuilder()
        try {
            // Header names match those read in fromCsv, so the output can be read back.
            val printer = CSVPrinter(csv, CSVFormat.RFC4180.withHeader("name", "time", "lat", "lon"))
            this.markers.forEach {
                printer.printRecord( it.name, Markers.DATE_FORMAT.format(Date(it.time)), it.location.latitude, it.location.longitude)
            }
        } catch (err: IOException) {
            return null
        }

        return csv.toString()
    }

// <Markers>
// ##########

    val size: Int get() = this.markers.size

    fun suggestName(): String {
        // One past the current count, e.g. with 3 markers this gives "Marker 4".
        return String.format(Locale.US, "Marker %d", this.markers.size+1)
    }

    fun add(pos: LatLong, name: String, time: Long) {
        this.addMarker(MapMarker(pos, name, time))
    }
    fun add(pos: LatLong, name: String) {
        this.addMarker(MapMarker(pos, name))
    }
    private fun addMarker(m: MapMarker) {
        this.markers.add(m)
        if(this.mapView != null) {
            m.createMarker()
            this.mapView?.addLayer(m.marker)
        }
    }

    fun update(index: Int, location: LatLong, name: String) {
        val old = this.markers[index]
        this.mapView?.removeLayer(old.marker)
        // A new MapMarker is created, so its time resets to now.
        this.markers[index] = MapMarker(location, name)
        val m = this.markers[index]
        if(this.mapView != null) {
            m.createMarker()
            this.mapView?.addLayer(m.marker)
        }
    }

    private fun remove(i: Int) {
        val m = this.markers.removeAt(i)
        if(mapView != null) {
            // Compared by identity, so the navigation target is cleared only if it is this exact
            // entry.
            if(mapView!!.state != null && mapView!!.state!!.targetMarker.get() == m)
                mapView!!.state!!.targetMarker.set(null)
            this.mapView?.removeLayer(m.marker)
        }
    }
    fun removeMultiple(removable: BooleanArray) {
        // Going from the highest index down keeps the indices not yet visited valid, e.g. [true,
        // false, true] removes 2 and then 0.
        for(i in removable.indices.reversed()) {
            if(removable[i]) {
                this.remove(i)
            }
        }
    }
    fun removeAll() {
        if(this.mapView != null) {
            if (this.mapView!!.state != null)
                this.mapView!!.state!!.targetMarker.set(null)
        }
        this.removeLayers()
        this.markers.clear()
    }

    private fun removeLayers() {
        if(this.mapView == null)
            return
        markers.forEach {
            mapView!!.removeLayer(it.marker)
        }
    }

    fun handleEvent(event: MotionEvent): Boolean {
        if(event.action != MotionEvent.ACTION_DOWN) {
            return false
        }

        // Only ACTION_DOWN opens the dialog and consumes the event.
        val ll = mapView!!.eventLatLong(event)!!
        val dialogFrag = MarkerDialogFragment.newInstance(ll, this.suggestName())
        val context = mapView!!.context
        dialogFrag.show((context as Activity).fragmentManager,  "MarkerDialogFragment")
        return true
    }

    /**
     * Inner class so it can use the enclosing textToBitmap and markerDotWidth; time is in epoch
     * milliseconds.
     */
    inner class MapMarker(val location: LatLong, val name: String, val time: Long = Date().time) {
        var marker: Marker? = null

        fun createMarker() {
            if(marker != null)
                return
            val bitmap = textToBitmap(markerDot + " " + name)
            // Offset example: a 200px label with a 20px dot gives 90, which moves the bitmap so
            // the dot at its left edge sits centred on the location.
            this.marker = Marker(location, bitmap, bitmap.width/2 - markerDotWidth/2, 0)
        }
    }

    operator fun get(index: Int): MapMarker {
        return this.markers[index]
    }

    override fun iterator(): Iterator<MapMarker> {
        return this.markers.iterator()
    }

    fun names(): Array<String> {
        return markers.map { it.name }.toTypedArray()
    }

    companion object {
        /**
         * Timestamps include milliseconds and a numeric zone offset, with US locale.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        private const val markerDot = "\u25CF"
    }

    private val markers = LinkedList<MapMarker>()
}
