/*
 * Shows a mapsforge map that is kept in step with a NavigatorState: tiles drawn from a map file,
 * an optional raster overlay, a user marker, a track, and dashed lines towards the current target.
 * associateState stores the state, builds the layers and then registers Observable callbacks on
 * the state's fields; disassociateState removes those callbacks and detaches the helpers again.
 * Each callback edits the matching layer and usually ends in refresh, which redraws. Layer order
 * matters: the map goes in at index 0 and the overlay at index 1, so both sit beneath the marker
 * and lines, which are appended. While annotating or marking, touches go to those helpers instead
 * of the map.
 */
package com.galbetro.navigator

import android.content.Context
import android.databinding.Observable
import android.util.AttributeSet
import android.view.MotionEvent

import java.io.File
import java.io.InputStream

import org.apache.commons.io.FilenameUtils
import org.mapsforge.core.graphics.GraphicFactory
import org.mapsforge.core.graphics.Paint
import org.mapsforge.core.graphics.Style
import org.mapsforge.core.model.LatLong
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.android.util.AndroidUtil
import org.mapsforge.map.android.view.MapView
import org.mapsforge.map.layer.Layer
import org.mapsforge.map.layer.overlay.Polyline
import org.mapsforge.map.layer.renderer.TileRendererLayer
import org.mapsforge.map.reader.MapFile
import org.mapsforge.map.rendertheme.XmlRenderTheme
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback

/**
 * Map view for Navigator. Once associated with a NavigatorState it shows the
 * map, an optional raster overlay, the user marker, the track and the lines
 * towards the current target, and keeps them in step with the state.
 */
class NavigatorMapView(context: Context, attributeSet: AttributeSet): MapView(context, attributeSet) {
    /**
     * Annotation mode is checked before marking mode. Either one consumes the event and returns
     * without calling super, so the map does not pan. Any other touch turns following off before
     * the map handles the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        state?.let {
            if (it.isAnnotating.get()) return it.annotations.handleEvent(event)
            if (it.isMarking.get()) return it.markers.handleEvent(event)
            // Any other touch on the map stops following the user
            it.isFollowingUser.set(false)
        }

        return super.onTouchEvent(event)
    }

    /**
     * associateState sets this field and registers the listeners. removeListeners works on
     * whatever it holds at the time, so it must still be the state the listeners were added to.
     */
    var state: NavigatorState? = null

    // Render theme loaded from the app's assets
    private val theme = object : XmlRenderTheme {
        override fun getRelativePathPrefix() = "/assets/"
        override fun getMenuCallback() = null
        override fun setMenuCallback(menuCallback: XmlRenderThemeMenuCallback?) {}
        // mapsforge calls this to read the theme, and a fresh asset stream is opened on each call.
        override fun getRenderThemeAsStream(): InputStream? {
            return context.assets.open("rendertheme.xml")
        }
    }

    /**
     * These layers stay null until associateState or the setters create them. Each listener
     * removes the old line before building a new one, so at most one path line and one indicator
     * line exist at a time.
     */
    private var mapLayer: TileRendererLayer? = null
    private var pathToTarget: Polyline? = null
    private var targetIndicator: Polyline? = null
    private var userMarker: UserMarker? = null
    private var overlay: RasterOverlay? = null
    val track = Track()

    /**
     * The getter builds a new Paint on every access, so each line gets its own paint: a 6 px
     * stroke with 10 px dashes and 10 px gaps.
     */
    private val targetDirectionPaint: Paint
        get() {
            val paint = AndroidGraphicFactory.INSTANCE.createPaint()
            paint.setStyle(Style.STROKE)
            paint.setDashPathEffect(floatArrayOf(10f, 10f))
            paint.setColor(DEEP_ORANGE)
            paint.setStrokeWidth(6f)
            return paint
        }

    private val locationListener: Observable.OnPropertyChangedCallback = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable, propertyId: Int) {
            // The new value is read from the state, not from the observable argument, so a null
            // location is ignored.
            state?.location?.get()?.let { onLocationUpdate(it) }
        }
    }

    private val courseListener: Observable.OnPropertyChangedCallback = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable, propertyId: Int) {
            state?.course?.get()?.let {
                // Setting the rotation alone does not redraw, which is why refresh follows.
                userMarker?.rotation = it
                refresh()
            }
        }
    }

    private val externalLocationListener: Observable.OnPropertyChangedCallback = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable, propertyId: Int) {
            // Toggling the location source calls track.add() and then feeds the current location
            // through onLocationUpdate. The marker, path and track then update right away instead
            // of waiting for the next fix.
            track.add()
            state?.location?.get()?.let { onLocationUpdate(it) }
        }
    }

    private val isFollowingListener: Observable.OnPropertyChangedCallback = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable, propertyId: Int) {
            // When following is switched on, the view centres on the last known location at once.
            // Switching it off does nothing here, because shouldFollowUser is then false.
            if (shouldFollowUser()) {
                state?.location?.get()?.let {
                    setViewPosition(it)
                }
                refresh()
            }
        }
    }

    private val targetMarkerListener: Observable.OnPropertyChangedCallback = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable, propertyId: Int) {
            if (pathToTarget != null) {
                removeLayer(pathToTarget)
                pathToTarget = null
            }

            // The line is built only if a location is already known. With no fix, no path appears
            // until the target marker changes again, since onLocationUpdate only moves the first
            // point of an existing line.
            state?.let { s ->
                s.location.get()?.let { current ->
                    val m = s.targetMarker.get()
                    if (m != null) {
                        pathToTarget = NavigatorMapView.makeLine(current, m.location, targetDirectionPaint, AndroidGraphicFactory.INSTANCE)
                        addLayer(pathToTarget)
                    }
                }
            }
        }
    }

    private val targetIndicatorListener: Observable.OnPropertyChangedCallback = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable, propertyId: Int) {
            // The endpoints come straight from the indicator's from and to points.
            // onLocationUpdate leaves this line alone, unlike pathToTarget.
            if (targetIndicator != null) {
                removeLayer(targetIndicator)
                targetIndicator = null
            }

            val ti = state?.targetIndicator?.get()

            if (ti != null) {
                targetIndicator = NavigatorMapView.makeLine(ti.from, ti.to, targetDirectionPaint, AndroidGraphicFactory.INSTANCE)
                addLayer(targetIndicator)
            }
        }
    }

    init {
        isClickable = true
        setBuiltInZoomControls(false)
        // Built-in zoom controls are off, so zoomIn and zoomOut are the way to zoom from code.
        model.mapViewPosition.setZoomLevelMax(MAX_ZOOM)
    }

    private fun addListeners() {
        state?.let {
            it.location.addOnPropertyChangedCallback(locationListener)
            it.isUsingExternalLocation.addOnPropertyChangedCallback(externalLocationListener)
            // This showTrack callback belongs to Track, not to this view.
            it.showTrack.addOnPropertyChangedCallback(track.showTrackListener)
            it.isFollowingUser.addOnPropertyChangedCallback(isFollowingListener)
            it.targetMarker.addOnPropertyChangedCallback(targetMarkerListener)
            it.targetIndicator.addOnPropertyChangedCallback(targetIndicatorListener)
            it.course.addOnPropertyChangedCallback(courseListener)
        }
    }

    private fun removeListeners() {
        state?.let {
            // Callbacks are removed in the reverse order of addListeners.
            it.course.removeOnPropertyChangedCallback(courseListener)
            it.targetIndicator.removeOnPropertyChangedCallback(targetIndicatorListener)
            it.targetMarker.removeOnPropertyChangedCallback(targetMarkerListener)
            it.isFollowingUser.removeOnPropertyChangedCallback(isFollowingListener)
            it.showTrack.removeOnPropertyChangedCallback(track.showTrackListener)
            it.isUsingExternalLocation.removeOnPropertyChangedCallback(externalLocationListener)
            it.location.removeOnPropertyChangedCallback(locationListener)
        }
    }

    /**
     * Helper function to create the tile rendering layer
     *
     * @param file - the map file for the new layer
     * @return the newly created TileRendererLayer
     */
    private fun createTileLayer(file: File): TileRendererLayer {
        // The cache is named after the map file's base name, so "region.map" gets a cache called
        // "region" and each map file keeps its own tiles.
        val tileCache = AndroidUtil.createTileCache(context, FilenameUtils.getBaseName(file.toString()),
                model.displayModel.tileSize, 1.0f,
                model.frameBufferModel.overdrawFactor)

        // The MapFile stays open for as long as the layer exists. removeMapLayer closes it through
        // onDestroy.
        val tileLayer = TileRendererLayer(tileCache, MapFile(file),
            model.mapViewPosition,
            AndroidGraphicFactory.INSTANCE)
        tileLayer.setXmlRenderTheme(theme)
        return tileLayer
    }

    /**
     * Add layer to this map in position at
     *
     * @param layer - the layer to add to the map
     * @param at - the position in the layer list to add this layer at
     */
    @Suppress("SameParameterValue")
    fun addLayer(layer: Layer?, at: Int) {
        // Not clear which layer adding and removing are supposed to be thread-safe
        layerManager.layers.add(at, layer)
    }

    fun removeLayer(layer: Layer?) {
        // Not clear which layer adding and removing are supposed to be thread-safe
        layerManager.layers.remove(layer)
    }

    fun removeMapLayer() {
        if (mapLayer != null) {
            removeLayer(mapLayer)
            // Releases the map file and the tile cache, as destroyAll does for layers still shown.
            mapLayer?.let { it.onDestroy(); it.tileCache.destroy() }
            mapLayer = null
        }
    }

    /*
     * Set this view to show a new map and remember it for next time.
     *
     * @param file - the File that contains the new map data
     */
    fun setMapLayer(file: File) {
        // The old layer is destroyed before the new one is made. Index 0 keeps the map below the
        // overlay and the markers. The file is then saved as the default map for associateState to
        // load.
        removeMapLayer()
        mapLayer = createTileLayer(file)
        addLayer(mapLayer, 0)
        NavigatorFileUtils.setDefaultMap(file)
    }

    fun removeOverlay() {
        if (overlay != null) {
            removeLayer(overlay)
            overlay = null
        }
    }
    @Throws(RasterOverlayException::class, WorldFileException::class)
    fun setOverlay(file: File?) {
        // The old overlay is cleared first. A null file therefore just removes it, and a
        // RasterOverlay constructor that throws leaves no overlay shown.
        removeOverlay()
        if (file != null) {
            overlay = RasterOverlay(file.absolutePath)
            addLayer(overlay, 1)
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //                      LOCATION AND POSITION METHODS
    /////////////////////////////////////////////////////////////////////////////////////

    fun setViewPosition(pos: LatLong?) {
        // A null position throws NullPointerException here.
        model.mapViewPosition.center = pos!!
    }

    fun eventLatLong(event: MotionEvent): LatLong? {
        // Converts the touch point from screen pixels to map coordinates. fromPixels can return
        // null, which is why the result is nullable.
        return mapViewProjection.fromPixels(event.x.toDouble(), event.y.toDouble())
    }

    fun refresh() {
        layerManager.redrawLayers()
        repaint()
    }

    private fun shouldFollowUser(): Boolean {
        // A null state gives false. Following also pauses while annotating or marking, so the view
        // does not move under the user's edits.
        return state?.let {
            it.isFollowingUser.get() && !it.isAnnotating.get() && !it.isMarking.get()
        } ?: false
    }

    fun onLocationUpdate(location: LatLong) {
        if (shouldFollowUser()) setViewPosition(location)
        // Index 0 is the user's end of the line, because makeLine adds `from` first.
        pathToTarget?.latLongs?.set(0, location)
        userMarker?.latLong = location
        track.update(location)
        refresh()
    }
    /////////////////////////////////////////////////////////////////////////////////////
    //                      MARKER COMPLETION METHODS
    /////////////////////////////////////////////////////////////////////////////////////

    private fun markerFromDrawable(id: Int, hotSpotX: Int, hotSpotY: Int): UserMarker {
        // The marker starts with no position. The hot spot offsets position the bitmap relative to
        // that point.
        return UserMarker(null , AndroidGraphicFactory.convertToBitmap(resources.getDrawable(id, null)!!),
            hotSpotX, hotSpotY)
    }

    private fun markerFromDrawable(location: LatLong?, id: Int, hotSpotX: Int, hotSpotY: Int): UserMarker {
        val marker = markerFromDrawable(id, hotSpotX, hotSpotY)
        marker.latLong = location
        return marker
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //                      STARTUP METHODS
    /////////////////////////////////////////////////////////////////////////////////////

    internal fun associateState(state: NavigatorState) {
        this.state = state
        // track.add() runs before the track gets this view. The centre is set to 0,0 and the zoom
        // to 15 until the first location arrives.
        track.add()
        state.markers.setMapView(this)
        state.annotations.assignMapView(this)
        track.assignMapView(this)
        setViewPosition(LatLong(0.0, 0.0))
        // specific default zoom to something reasonable
        model.mapViewPosition.setZoomLevel(15.toByte())

        // The map goes in at index 0 before the user marker is appended, so the marker draws above
        // the map.
        setMapLayer(NavigatorFileUtils.getDefaultMap())
        userMarker = markerFromDrawable(state.location.get(), R.drawable.user_marker, 0, 0)
        addLayer(userMarker)

        // Listeners are added last, so no callback can run before the layers they touch exist.
        addListeners()
    }

    internal fun disassociateState() {
        // Layers added in associateState stay on the map. Only the listeners and the helper links
        // are undone here.
        removeListeners()
        track.assignMapView(null)
        state?.annotations?.assignMapView(null)
        state?.markers?.setMapView(null)
        this.state = null
    }

    @Suppress("unused")
    fun zoomIn() {
        model.mapViewPosition.zoomIn()
    }

    @Suppress("unused")
    fun zoomOut() {
        model.mapViewPosition.zoomOut()
    }

    companion object {
        /**
         * The maximum zoom can be read from outside but only set inside this object.
         */
        var MAX_ZOOM = 21.toByte()
            private set
        private const val TAG = "Nx/NavigatorMapView"

        /**
         * Builds a two-point line. `from` is stored at index 0, and onLocationUpdate relies on
         * that when it moves the user's end of pathToTarget.
         */
        private fun makeLine(from: LatLong, to: LatLong, paint: Paint, graphicFactory: GraphicFactory): Polyline {
            val polyline = Polyline(paint, graphicFactory)
            polyline.latLongs.add(from)
            polyline.latLongs.add(to)
            return polyline
        }
    }
}
