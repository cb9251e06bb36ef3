/*
 * Defines the view contract that a map screen implements so the presenter can drive it. Through it
 * the presenter configures the map type, user location, zoom and bounds limits and gestures,
 * selects or deselects a POI, and adds markers, polygons, ground overlays and heat-map tile
 * layers. It can also move the camera to a bounding box.
 */
package com.briterio.fullmap.presenter

import android.content.Context

import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions

import com.google.android.gms.maps.model.TileOverlayOptions

interface IMapView {
    fun getContext(): Context?
    var displayHeatMap: Boolean
    fun setMapType(mapType: String?)
    fun setShowUserLocation(showUserLocation: Boolean)
    /**
     * Takes nullable bounds and zoom levels, so callers can pass any of them as absent.
     */
    fun limitMap(bounds: MSLatLngBounds?, minZoomLevel: Int?, maxZoomLevel: Int?)
    fun setRotateEnabled(rotateEnabled: Boolean)
    fun setTiltEnabled(tiltEnabled: Boolean)

    /**
     * Takes the presenter's `MapPoi` type, which ties this interface to `MapPresenter`.
     */
    fun selectPoi(poi: MapPresenter.MapPoi, animated: Boolean)
    fun deselectPoi()
    // Pins
    fun addMarker(marker: IMSMarkerOptions): IMSMarker?

    // Polygones
    fun addPolygon(poi: MapPresenter.MapPoi)
    // Overlay TileLayer
    fun addGroundOverlay(overlay: IMSGroundOverlayOptions)
    // The google maps tile layer options for the heat map
    fun addHeatMapTileOverlayOptions(tileOverlayOptions: TileOverlayOptions)
    // Bounding box for the current displayed map area
    fun focusOn(bounds: MSLatLngBounds, addPadding: Boolean = false, animated: Boolean = false)
    /**
     * Nullable, so callers must handle a missing zoom level.
     */
    val currentZoomLevel: Float?
}
