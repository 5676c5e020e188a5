/*
 * Draws a marker whose bitmap is rotated by the rotation property, in degrees, around the marker's
 * position on screen. Positioning and drawing the bitmap are otherwise left to Marker.
 */
package com.galbetro.navigator

import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.graphics.Canvas
import org.mapsforge.core.model.BoundingBox
import org.mapsforge.core.model.LatLong
import org.mapsforge.core.model.Point
import org.mapsforge.core.util.MercatorProjection
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.layer.overlay.Marker

class UserMarker(latLong: LatLong?, bitmap: Bitmap, horizontalOffset: Int, verticalOffset: Int) : Marker(latLong, bitmap, horizontalOffset, verticalOffset) {
    /**
     * Degrees passed to Canvas.rotate on each draw; positive values turn clockwise.
     */
    var rotation = 0f

    override fun draw(boundingBox: BoundingBox?, zoomLevel: Byte, canvas: Canvas?, topLeftPoint: Point?) {
        if (this.latLong != null) {
            // the pixel position of the bitmap on the world map for the current zoom level
            val mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.tileSize)
            val pixelX = MercatorProjection.longitudeToPixelX(this.latLong.longitude, mapSize)
            val pixelY = MercatorProjection.latitudeToPixelY(this.latLong.latitude, mapSize)
            val androidCanvas = AndroidGraphicFactory.getCanvas(canvas)

            androidCanvas.save()
            if (topLeftPoint != null) {
                // Subtracting the top-left pixel turns world pixels into canvas coordinates, so
                // the pivot is the marker's screen position; without topLeftPoint no rotation is
                // applied.
                androidCanvas.rotate(rotation, (pixelX - topLeftPoint.x).toFloat(), (pixelY - topLeftPoint.y).toFloat())
            }

            super.draw(boundingBox, zoomLevel, canvas, topLeftPoint)
            // Restoring the saved canvas state limits the rotation to this marker.
            androidCanvas.restore()
        }
    }
}
