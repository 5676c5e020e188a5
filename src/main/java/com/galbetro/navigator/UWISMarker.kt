/*
 * Shows one diving-data record as a text marker on the map, rendering the type glyph, name and
 * depth into a normal bitmap and two alarm bitmaps with red or yellow backgrounds. The constructor
 * builds the bitmaps and the mapsforge Marker. update swaps in a newer record: it adds or removes
 * the layer when visibility changes, rebuilds the bitmaps when the label changes and moves the
 * marker. addAlarm fills a delay queue under a lock, and a daemon thread drains it, flipping
 * between alarm and normal bitmaps and resetting once the queue is empty.
 */
package com.galbetro.navigator

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.TextView

import com.galbetro.navigator.UWISDivingData.UWISDivingDataType

import java.util.concurrent.LinkedBlockingQueue

import kotlin.concurrent.thread

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.layer.overlay.Marker

class UWISMarker(private var udd:UWISDivingData, private val view:NavigatorMapView) {

    companion object {
        /**
         * Glyph drawn at the start of each label, keyed by record type; every diver type shares
         * the filled circle.
         */
        val markerIcons = hashMapOf(UWISDivingDataType.SELF_GROUND to "\u25CF",
                UWISDivingDataType.SELF to "\u25CF",
                UWISDivingDataType.PAIR to "\u25CF",
                UWISDivingDataType.DIVE_MASTER to "\u25CF",
                UWISDivingDataType.OTHER_DIVER to "\u25CF",
                UWISDivingDataType.STATIC_MARKER to "\u25A3",
                UWISDivingDataType.DYNAMIC_MARKER to "\u25C9",
                UWISDivingDataType.START to "\u25B2",
                UWISDivingDataType.BUOY to "\u25C6",
                UWISDivingDataType.OTHER to "?")

        /**
         * PAIR, DIVE_MASTER and OTHER_DIVER get their own text colours; every other type is white.
         */
        val markerColors = hashMapOf(UWISDivingDataType.SELF_GROUND to Color.WHITE,
                UWISDivingDataType.SELF to Color.WHITE,
                UWISDivingDataType.PAIR to UWIS_AMARANTH,
                UWISDivingDataType.DIVE_MASTER to UWIS_VIKING,
                UWISDivingDataType.OTHER_DIVER to RADIANT_GREEN,
                UWISDivingDataType.STATIC_MARKER to Color.WHITE,
                UWISDivingDataType.DYNAMIC_MARKER to Color.WHITE,
                UWISDivingDataType.START to Color.WHITE,
                UWISDivingDataType.BUOY to Color.WHITE,
                UWISDivingDataType.OTHER to Color.WHITE)
    }

    /**
     * Assigned by createBitmaps, which the init block runs before the blinker thread starts.
     */
    private lateinit var alarmRedBitmap:Bitmap
    private lateinit var alarmYellowBitmap:Bitmap
    private lateinit var normalBitmap:Bitmap
    /**
     * True while the next queued delay should show an alarm bitmap; it flips after every delay.
     */
    private var blinkOn:Boolean = false
    /**
     * Tells createBitmaps whether old bitmaps exist that must be released first.
     */
    private var bitmapsCreated:Boolean = false
    private var marker: Marker? = null
    /**
     * Alarm whose blinks are queued; addAlarm compares against its priority, and the blinker
     * clears it when the queue drains.
     */
    private var activeAlarm:UWISAlarm? = null
    /**
     * Coordinates from an earlier record, so a marker whose current record has none stays where it
     * was last seen.
     */
    private var lastValidLocation:LatLong? = null

    init {
        // Property initializers run in declaration order, so this runs before blinks and blinker
        // exist; the marker and normalBitmap are therefore ready when the thread first uses them.
        create()
    }

    private val blinks = LinkedBlockingQueue<Int>()
    // Alternates between the alarm and the normal bitmap for each queued delay
    private val blinker = thread(isDaemon = true) {
        while(true) {
            // Once the queue is drained the marker returns to the normal bitmap, and addAlarm will
            // accept an alarm of any priority. The lock keeps addAlarm from queueing in between.
            synchronized(blinks) {
                if(blinks.isEmpty()) {
                    setBitmap(normalBitmap)
                    activeAlarm = null
                    blinkOn = false
                }
            }
            // Blocks until addAlarm queues a delay in milliseconds.
            val delay = blinks.take()
            // Since addAlarm sets blinkOn to true, the first delay shows the red or yellow bitmap,
            // the next the normal one, and so on.
            val bitmap = if(blinkOn) { if(activeAlarm!!.isRed) alarmRedBitmap else alarmYellowBitmap } else normalBitmap
            setBitmap(bitmap)
            marker?.requestRedraw()
            blinkOn = !blinkOn
            Thread.sleep(delay.toLong())
        }
    }

    /**
     * The property assignment calls Marker's setter; with a null marker every step is skipped.
     */
    private fun setBitmap(bm: Bitmap) {
        // keep the current bitmap referenced before it gets replaced
        if(marker?.bitmap != null) {
            marker?.bitmap!!.incrementRefCount()
        }
        marker?.bitmap = bm
    }

    private fun getLabel(): String {
        var label: String? = markerIcons[udd.dataType]
        // Example: a PAIR record named D1 at depth 12.34 gives "● D1 12.3", and with NaN depth "●
        // D1"; BUOY and START show only their glyph. The number uses the default locale's decimal
        // separator.
        label = if(udd.dataType != UWISDivingDataType.BUOY &&
                udd.dataType != UWISDivingDataType.START) {
            if (!udd.depth.isNaN()) {
                String.format("%s %s %.1f", label, udd.name, udd.depth)
            } else {
                String.format("%s %s", label, udd.name)
            }
        } else {
            label!!
        }
        return label
    }

    private fun getLocation(): LatLong? {
        // A NaN in either coordinate means no location; callers then fall back to
        // lastValidLocation.
        return if(!udd.latitude.isNaN() && !udd.longitude.isNaN()) {
            LatLong(udd.latitude, udd.longitude)
        } else null
    }

    fun hasSomeValidLocation(): Boolean {
        return udd.hasValidLocation || lastValidLocation != null
    }

    private fun viewToBitmap(view:View): Bitmap {
        // On a new view both measured sizes are 0, so both specs are 0, which is UNSPECIFIED mode,
        // and the view sizes itself to its text.
        view.measure(View.MeasureSpec.getSize(view.measuredWidth), View.MeasureSpec.getSize(view.measuredHeight))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.isDrawingCacheEnabled = true

        // The drawing cache is copied before being turned off, so the bitmap keeps its pixels.
        val drawable = BitmapDrawable(view.resources, android.graphics.Bitmap.createBitmap(view.drawingCache))
        view.isDrawingCacheEnabled = false
        return AndroidGraphicFactory.convertToBitmap(drawable)
    }

    private fun textToBitmap(string:String, context: Context, color: Int, bgColor: Int? = null) : Bitmap {
        return with(TextView(context)) {
            text = string
            textColor = color
            textSize = 24f
            if (bgColor != null) {
                backgroundColor = bgColor
            }
            setTypeface(ResourcesCompat.getFont(context, R.font.blender_pro))
            // Strike-through marks a record without a valid location, even while the marker sits
            // at lastValidLocation.
            if (!udd.hasValidLocation) {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            viewToBitmap(this)
        }
    }

    /**
     * Width of the glyph alone for this type, measured once and cached in the shared markerWidths
     * map for all markers of that type.
     */
    private fun markerWidth(context:Context): Int {
        val type = udd.dataType
        if(!markerWidths.containsKey(type)) {
            val s = markerIcons[type]!!
            val color = markerColors[type]!!
            markerWidths[type] = textToBitmap(s, context, color).width
        }
        return markerWidths[type]!!
    }

    private fun createBitmaps() {
        val color = markerColors[udd.dataType]!!
        if(bitmapsCreated) {
            // release the previous bitmaps completely before recreating them
            while(!normalBitmap.isDestroyed) { normalBitmap.decrementRefCount() }
            while(!alarmRedBitmap.isDestroyed) { alarmRedBitmap.decrementRefCount() }
            while(!alarmYellowBitmap.isDestroyed) { alarmYellowBitmap.decrementRefCount() }
        }

        // All three bitmaps carry the same label and text colour; only the background differs.
        normalBitmap = textToBitmap(getLabel(), view.context, color)
        alarmRedBitmap = textToBitmap(getLabel(), view.context, color, UWIS_ALARM_RED)
        alarmYellowBitmap = textToBitmap(getLabel(), view.context, color, UWIS_ALARM_YELLOW)

        if(!bitmapsCreated) { bitmapsCreated = true }
    }

    private fun create() {
        createBitmaps()
        // Marker centres its bitmap on the position plus this offset, so this puts the glyph on
        // the location. Example: with a 120 px label and a 20 px glyph, 60 - 10 = 50.
        val offsetX = normalBitmap.width / 2 - markerWidth(view.context) / 2
        marker = Marker(null, normalBitmap, offsetX, 0)
        if(hasSomeValidLocation())
            marker?.setLatLong(getLocation() ?: lastValidLocation)
        // With visibility 0 the marker is still built, so update can add it later.
        if(udd.visibility != 0) {
            view.addLayer(marker)
        }
    }

    fun update(newUdd : UWISDivingData) {
        if(!newUdd.hasValidLocation) {
            // The old record's coordinates are saved before it is replaced, so losing a position
            // keeps the last known spot.
            lastValidLocation = getLocation() ?: lastValidLocation
        }
        val oldUdd = udd
        udd = newUdd
        // Only transitions add or remove the layer, so the marker is not added twice.
        if(udd.visibility == 0 && oldUdd.visibility != 0) {
            view.removeLayer(marker)
        } else if(udd.visibility != 0 && oldUdd.visibility == 0) {
            view.addLayer(marker)
        }
        // Rebuilt only when the name, the depth or the location validity changes, as the label
        // shows the name and depth.
        if(udd.name != oldUdd.name || udd.depth != oldUdd.depth || udd.hasValidLocation != oldUdd.hasValidLocation) {
            createBitmaps()
            marker?.setBitmap(normalBitmap)
        }
        if(hasSomeValidLocation())
            marker?.setLatLong(getLocation() ?: lastValidLocation)
        marker?.requestRedraw()
    }

    /**
     * A lower priority number wins, and an alarm replaces the active one only when none is active
     * or its value is smaller. Example: blinks [200, 100] with repeats 2 queues 200, 100, 200,
     * 100, giving two alarm flashes. The lock keeps the blinker from clearing activeAlarm in
     * between.
     */
    fun addAlarm(alarm:UWISAlarm): Unit = synchronized(blinks) {
        val current = this.activeAlarm
        if(current == null || alarm.priority < current.priority) {
            this.activeAlarm = alarm
            blinkOn = true
            // Clearing drops any delays left from the replaced alarm.
            blinks.clear()
            for(i in 0 until alarm.repeats) {
                blinks.addAll(alarm.blinks.toList())
            }
        }
    }
}
