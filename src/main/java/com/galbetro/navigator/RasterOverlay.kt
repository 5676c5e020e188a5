/*
 * Draws a georeferenced bitmap on a mapsforge map. The constructor decodes the image and then
 * reads the sibling world file. Its six lines give the pixel size, two rotation terms that must be
 * zero, and the projected x,y of the anchor corner, which is converted from spherical Mercator
 * meters to latitude and longitude. draw translates the canvas to that anchor and scales the
 * bitmap so its size in meters matches map pixels at the current zoom. Load failures raise
 * RasterOverlayException or WorldFileException.
 */
package com.galbetro.navigator

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import org.mapsforge.core.graphics.Canvas
import org.mapsforge.core.model.BoundingBox
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Point
import org.mapsforge.core.util.MercatorProjection
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.layer.Layer

class RasterOverlay @Throws(RasterOverlayException::class, WorldFileException::class) constructor(file: String) : Layer() {
    private val bitmap: Bitmap
    private lateinit var latLong: LatLong
    private var pxWidth = 0.0
    private var pxHeight = 0.0

    private val widthInMeters: Float
        get() = (bitmap.width * pxWidth).toFloat()

    private val heightInMeters: Float
        get() = (bitmap.height * pxHeight).toFloat()

    private fun setLatLongFromProjected(x: Double, y: Double) {
        val r = 6378137.0  // earth equatorial radius in meters
        // Inverse spherical Mercator: x=0, y=0 gives latitude 0 and longitude 0. The floor term
        // wraps longitude into -180..180, so 190 degrees becomes 190 - 360 = -170.
        val lat = Math.toDegrees(Math.PI / 2.0 - Math.atan(Math.exp(-1.0 * y / r)) * 2)
        val xDegrees = Math.toDegrees(x / r)
        val lon = xDegrees - Math.floor((180.0 + xDegrees) / 360.0) * 360.0
        latLong = LatLong(lat, lon)
    }

    @Throws(WorldFileException::class)
    private fun applyWorldFile(file: String) {
        val lines: List<String>
        try {
            lines = FileUtils.readLines(File(file), "US-ASCII")
        } catch (e: IOException) {
            throw WorldFileException("World file not found.")
        }
        // Lines are used by index: 0 is pixel width, 1 and 2 are rotation, 3 is pixel height, and
        // 4 and 5 are the anchor x and y.
        if (lines.size != 6) {
            throw WorldFileException("World file must contain six lines.")
        }
        try {
            if (lines[1].toDouble() != 0.0 || lines[2].toDouble() != 0.0) {
                throw WorldFileException("Raster overlay rotation not supported.")
            }
            pxWidth = lines[0].toDouble()
            pxHeight = lines[3].toDouble()
            setLatLongFromProjected(lines[4].toDouble(), lines[5].toDouble())
        } catch (e: NumberFormatException) {
            throw WorldFileException("Numeric error while parsing world file.")
        }
    }

    /**
     * "chart.png" has the extension "png", so the result is "chart.wld"; the cut keeps the dot.
     */
    private fun worldFileName(imageFile: String): String {
        val extension = FilenameUtils.getExtension(imageFile)
        // Swap only the trailing extension, not other occurrences in the path
        return imageFile.substring(0, imageFile.length - extension.length) + "wld"
    }

    init {
        try {
            // decodeFile returns null for unreadable or non-image files, and that null becomes a
            // RasterOverlayException. The world file is read only after the image loads.
            bitmap = BitmapFactory.decodeFile(file) ?: throw RasterOverlayException("Overlay image could not be decoded.")
        } catch (ex: OutOfMemoryError) {
            throw RasterOverlayException("Out of memory while reading overlay image.")
        }

        applyWorldFile(worldFileName(file))
    }

    override fun draw(boundingBox: BoundingBox, zoomLevel: Byte, canvas: Canvas, topLeftPoint: Point) {
        val mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.tileSize)

        val androidCanvas = AndroidGraphicFactory.getCanvas(canvas)
        // save and restore keep the translate and scale from affecting later drawing on the shared
        // canvas.
        androidCanvas.save()
        androidCanvas.translate(
            (MercatorProjection.longitudeToPixelX(latLong.longitude, mapSize) - topLeftPoint.x).toFloat(),
            (MercatorProjection.latitudeToPixelY(latLong.latitude, mapSize) - topLeftPoint.y).toFloat()
        )
        // Scale factor per bitmap pixel, converting meters to map pixels at latitude 0 for this
        // zoom's map size. The sign of pxHeight carries into scaleY, which is then negated for the
        // vertical axis.
        val scaleX = MercatorProjection.metersToPixels(widthInMeters, 0.0, mapSize) / bitmap.width
        val scaleY = MercatorProjection.metersToPixels(heightInMeters, 0.0, mapSize) / bitmap.height
        androidCanvas.scale(scaleX.toFloat(), (-scaleY).toFloat())
        androidCanvas.drawBitmap(bitmap, 0f, 0f, Paint())
        androidCanvas.restore()
    }
}
