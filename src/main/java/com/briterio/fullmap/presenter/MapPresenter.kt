/*
 * Drives a map screen: it turns stored points of interest and user-created points into markers,
 * polygons and image ground overlays, applies map limits and styling from per-map options, and
 * reacts to clicks, drags and camera moves. MapPoi puts both kinds of point into one shape that
 * addPoi, buildMarkerOptions and loadImage consume. Images come from a local cache file, or are
 * downloaded through Picasso and then written to that cache. Shared state lives in pois, markers
 * (keyed by poiId, which is also each marker's snippet) and selectedPoiMarker. Focusing only takes
 * effect after onMapReady sets isMapReady.
 */
package com.briterio.fullmap.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import androidx.core.graphics.ColorUtils
import co.selrania.android.media.graphics.ResourceUtils
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor.MSBitmapDescriptorFactory
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.MSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.MSMarkerOptions
import co.selrania.android.orm.type.ImageSet
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import com.briterio.base.model.preferences.UserPreferences
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.presenter.Presenter
import com.briterio.base.util.invokeOnMainAfterCompletion
import com.briterio.fullmap.model.manager.HeatMapManager
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.fullmap.model.repository.DynamicMap
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.entity.Poi
import com.briterio.pois.model.database.entity.UserPoi
import com.briterio.pois.model.provider.PoiDataProvider
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.maps.android.PolyUtil
import com.google.maps.android.heatmaps.Gradient
import com.google.maps.android.heatmaps.HeatmapTileProvider
import com.google.maps.android.heatmaps.WeightedLatLng
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Needs the categories and map options at construction, because the init block loads them
 * synchronously through the data providers before any view is attached.
 */
class MapPresenter(private val context: Context, val mapId: String?) :
        Presenter<IMapView>() {

    /**
     * Common view of a stored Poi or a UserPoi. Exactly one of poi and userPoi is set, depending
     * on which factory built it; the drawing, selection and click code reads only this shape.
     */
    class MapPoi {

        var poi: Poi? = null
        var userPoi: UserPoi? = null
        var map: DynamicMap? = null
        var category: Category? = null
        /**
         * Set by both factories before they return, and used as the key in markers and as the
         * marker snippet.
         */
        lateinit var poiId: String
        /**
         * For a Poi this is its polygon outline; for a UserPoi it holds one location, or null when
         * that location cannot be converted.
         */
        var coordinates: List<MSLatLng>? = null
        var overlayImage: ImageSet? = null
        var markerImage: ImageSet? = null
        var overlayCacheFile: File? = null
        var markerCacheFile: File? = null
        /**
         * Only the UserPoi factory can set this to true; entries built from a Poi keep false.
         */
        var draggable = false
        var color = Color.TRANSPARENT
        var strokeColor = Color.TRANSPARENT

        /**
         * Recomputed on every read as the centre of the bounding box, not the area centroid. For
         * example, points (0,0), (0,2) and (2,0) give (1,1).
         */
        val polygonCenterPoint: MSLatLng?
            get() {
                if (coordinates == null) return null
                val boundsBuilder = MSLatLngBounds.Builder()
                for (latLng in coordinates!!) {
                    boundsBuilder.include(latLng)
                }
                return boundsBuilder.build().center
            }

        companion object {

            /**
             * Returns null both for a null poi and for a poi whose category_id is not among the
             * loaded categories, so callers can drop such points with mapNotNull.
             */
            fun from(context: Context, poi: Poi?, categories: SparseArray<Category>, map: DynamicMap? = null): MapPoi? {
                if (poi == null) return null
                val mapPoi = MapPoi()
                mapPoi.poi = poi
                mapPoi.poiId = poi.id

                // The categories array is keyed by the integer category id, so the stored id is
                // converted with toInt before the lookup.
                mapPoi.category = poi.category_id?.let { categories.get(it.toInt()) }
                if (mapPoi.category == null) return null
                mapPoi.map = map
                mapPoi.color = mapPoi.category?.color?.let { Color.parseColor(it) } ?: Color.TRANSPARENT
                mapPoi.overlayImage = poi.map_overlay_image
                // A marker image on the poi wins; otherwise the category's marker image is used,
                // and null leaves buildMarkerOptions to choose a resource or a tinted default pin.
                mapPoi.markerImage = poi.map_marker_image ?: mapPoi.category?.mapMarkerImage
                mapPoi.overlayCacheFile = poi.getCacheFile(context, "overlay")
                mapPoi.markerCacheFile = poi.getCacheFile(context, "marker")
                // A null or empty category stroke colour falls back to the fill colour, so the
                // outline matches the fill unless the category sets its own stroke.
                mapPoi.strokeColor = mapPoi.category?.strokeColor?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) }
                        ?: mapPoi.color
                mapPoi.coordinates = poi.coordinatesList?.mapNotNull { coord -> MSLatLng.create(coord) }
                return mapPoi
            }

            /**
             * Never returns null, unlike the Poi factory, so a user point without a category still
             * produces an entry with transparent colours.
             */
            fun from(context: Context, userPoi: UserPoi): MapPoi {
                val mapPoi = MapPoi()
                mapPoi.userPoi = userPoi
                mapPoi.poiId = userPoi.id
                mapPoi.category = userPoi.category?.get()

                val location = MSLatLng.asMS(userPoi.location)
                mapPoi.coordinates = if (location != null) listOf(location) else null
                mapPoi.color = if (mapPoi.category?.color != null) Color.parseColor(mapPoi.category?.color) else Color.TRANSPARENT

                mapPoi.strokeColor = mapPoi.category?.strokeColor?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) }
                        ?: mapPoi.color
                // Without a category, or when canMove is unset, the point can be dragged.
                mapPoi.draggable = mapPoi.category?.canMove ?: true

                mapPoi.overlayImage = userPoi.overlayImage
                mapPoi.markerImage = userPoi.markerImage ?: mapPoi.category?.mapMarkerImage
                mapPoi.overlayCacheFile = userPoi.getCacheFile(context, "overlay")
                mapPoi.markerCacheFile = userPoi.getCacheFile(context, "marker")
                return mapPoi

            }

        }

    }

    /**
     * Pairs an optional Picasso target with an optional bitmap; nothing in this class reads it.
     */
    data class AvatarLoader(val target: Target? = null, val bitmap: Bitmap? = null)

    /**
     * Keyed by category id; filled once in init and read by the Poi factory to resolve each
     * point's category.
     */
    val categories = SparseArray<Category>()
    private val poiDataProvider = DataProviders.from(context).get(PoiDataProvider::class.java)
    /**
     * Category ids held as strings; onMapReady, onCameraMove and refreshCategories compare against
     * them with id.toString().
     */
    private var excludedCategories = UserPreferences.getExcludedMapCategories(context)

    /**
     * Set only by onMapReady and never reset; tryToFocus does nothing while it is false.
     */
    var isMapReady = false
        private set
    /**
     * Null until the background load started in onMapReady finishes, so pois?. calls made earlier
     * are skipped.
     */
    private var pois: MutableList<MapPoi>? = null
    /**
     * A pending focus request; tryToFocus consumes it and sets it back to null after one attempt.
     */
    private var focusPoi: MapPoi? = null
    /**
     * A temporary marker shown for a selected point that has no regular marker; onSelectPoi and
     * onDeselectPoi remove it.
     */
    private var selectedPoiMarker: IMSMarker? = null
    private val handler = Handler(Looper.getMainLooper())

    internal val picassoTargetList = ArrayList<Target>()
    /**
     * Regular markers keyed by poiId. Insertion order is kept, but lookups go by key only.
     */
    private val markers = LinkedHashMap<String, IMSMarker>()
    /**
     * Cleared by tryToFocus after the first focus with no pending point, so later readers of this
     * field get null.
     */
    private var mapOptions: DynamicMap? = null

    fun getFriendCategoryId(): String? {
        val category = poiDataProvider.findFriendCategory(mapId)

        return category?.id?.toString()
    }

    init {
        // Categories
        poiDataProvider.getAllCategories(mapId).forEach { categories.put(it.id, it) }

        // Load mapOptions
        val optionsProvider = DataProviders.from(context)
                .get(MapOptionsProvider::class.java)

        // Throws if MapOptionsProvider cannot be resolved; a null map from getMap is allowed and
        // makes every option fall back to its default.
        mapOptions = optionsProvider!!.getMap(mapId)
    }

    override fun onViewAttached(view: IMapView) {
        super.onViewAttached(view)

        // Usually returns at once, because the map is rarely ready when the view attaches; the
        // call matters when the view reattaches to a ready map.
        tryToFocus()
    }

    override fun onViewDetached() {
        super.onViewDetached()

    }

    fun setPoiId(poiId: Int) {
        // -1 means no point was requested.
        if (poiId == -1) return

        // When the poi is missing or its category is unknown, focusPoi becomes null, and
        // tryToFocus then treats it as a plain map-bounds focus.
        focusPoi = MapPoi.from(context, poiDataProvider.find(poiId.toString()), categories, mapOptions)
        tryToFocus()
    }

    fun setUserPoiId(poiId: String?) {
        if (poiId == null) return

        val poi = poiDataProvider.findUserPoi(poiId)
        if (poi != null) {
            focusPoi = MapPoi.from(context, poi)
            tryToFocus()
        }
    }

    /**
     * Entry point once the map widget is usable. It sets the ready flag, schedules the first
     * focus, applies limits and settings, draws the background, and starts the point and heatmap
     * loads.
     */
    fun onMapReady(showMarkers: Boolean = true) {
        isMapReady = true

        // The 100 ms delay lets the settings and limits below reach the view before the camera
        // moves.
        Handler(Looper.getMainLooper()).postDelayed({
            tryToFocus()
        }, 100)

        // Limit map
        val bounds = if (mapOptions?.limitToBounds == true) {
            // Without limitToBounds, null is passed, which leaves the map unbounded.
            mapOptions?.latLongBounds?.let { MSLatLngBounds.asMS(it) }
        } else {
            null
        }

        view?.limitMap(bounds, mapOptions?.minZoomLevel, mapOptions?.maxZoomLevel)

        // Map settings
        view?.setShowUserLocation(mapOptions?.showUserLocation ?: true)
        view?.setTiltEnabled(mapOptions?.isTiltEnabled ?: true)
        view?.setRotateEnabled(mapOptions?.isRotationEnabled ?: true)

        // A background colour replaces the base tiles: the map type becomes "none" and a solid
        // ground overlay is drawn instead.
        val mapType = if (mapOptions?.backgroundColor != null) {
            "none"
        } else {
            mapOptions?.mapType
        }
        view?.setMapType(mapType)

        mapOptions?.apply {
            backgroundColor?.let { backgroundColor ->
                try {
                    val color = Color.parseColor(backgroundColor)
                    // A single-pixel bitmap is enough, because the ground overlay stretches it
                    // over the whole bounds.
                    val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply {
                        Canvas(this).drawColor(color)
                    }

                    view?.addGroundOverlay(MSGroundOverlayOptions.create().apply {
                        image(MSBitmapDescriptorFactory.fromBitmap(bitmap))
                        zIndex(0F)
                        // Pads each bounding-box corner by 5 degrees both ways. With a top-left
                        // latitude of 52, for instance, the box spans latitudes 47 to 57 at that
                        // corner. Missing corner values fall back to 0.0.
                        positionFromBounds(MSLatLngBounds.builder()
                                .include(MSLatLng(boundingBoxTopLeftLatitude?.plus(5)
                                        ?: 0.0, boundingBoxTopLeftLongitude?.plus(5)
                                        ?: 0.0))
                                .include(MSLatLng(boundingBoxTopLeftLatitude?.minus(5)
                                        ?: 0.0, boundingBoxTopLeftLongitude?.minus(5)
                                        ?: 0.0))
                                .include(MSLatLng(boundingBoxBottomRightLatitude?.plus(5)
                                        ?: 0.0, boundingBoxBottomRightLongitude?.plus(5)
                                        ?: 0.0))
                                .include(MSLatLng(boundingBoxBottomRightLatitude?.minus(5)
                                        ?: 0.0, boundingBoxBottomRightLongitude?.minus(5)
                                        ?: 0.0))
                                .build())
                    })
                } catch (ex: Exception) {
                    // A colour string parseColor cannot read lands here, and the map simply shows
                    // no background overlay.
                    ex.printStackTrace()
                }
            }
        }

        // Load pois
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on the IO dispatcher. Points whose category is not loaded are dropped here,
            // while user points are always kept.
            val p1 = poiDataProvider.getPoisForMap(mapId)
                    .mapNotNull { MapPoi.from(context, it, categories, mapOptions) }
            val p2 = poiDataProvider.listUserPoisForMap(mapId)
                    .map { MapPoi.from(context, it) }

            // Stored points come first, so onMapClick and onMarkerClick, which take the first
            // match, prefer them over user points.
            pois = (p1 + p2).toMutableList()

        }.invokeOnMainAfterCompletion {
            // The completion block is what draws the points, so drawing waits until pois has been
            // assigned.
            pois?.forEach { poi ->
                // Filter category if needed
                val excluded = poi.category?.let { it.id.toString() in excludedCategories } == true
                // Excluded categories still go through addPoi with drawMarker false, so their
                // polygons and overlays are still drawn.
                addPoi(poi, showMarkers && !excluded)
            }
        }

        // Load heatmap
        if (MSCore.getServicesHostMode() == MSHostMode.GOOGLE_SERVICES && CoreApp.from(context).hasHeatmap()) {
            // Heatmaps need the Google heatmap utilities, so they are only tried under Google
            // services hosting when the app has a heatmap.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val heatMapManager = DataProviders.from(context).get(HeatMapManager::class.java)
                    val heatMap = heatMapManager.getHeatMap()
                    if (heatMap != null) {
                        val data = heatMap.toWeightLatLong()
                        addHeatMap(data, heatMap.startColor, heatMap.endColor)
                    }
                } catch (ex: Exception) {
                    // Failures to load or build the heatmap are logged and leave the map without
                    // one.
                    ServiceProvider.get(LoggingService::class.java).log(this, ex)
                }
            }
        }

    }

    /**
     * An entry with a non-empty overlay image becomes an image ground overlay only. Otherwise it
     * may get a marker and a polygon, each gated by its category flag and the caller's switches.
     */
    private fun addPoi(poi: MapPoi, drawMarker: Boolean = true, drawPolygon: Boolean = true) {
        // The elvis operator binds tighter than the comparison, so this reads (size ?: 0) > 0, and
        // a missing image set counts as empty.
        if (poi.overlayImage?.size ?: 0 > 0) {
            loadImage(poi.overlayCacheFile, "overlay", poi.overlayImage!!) { bitmap ->
                view?.addGroundOverlay(MSGroundOverlayOptions.create().apply {
                    image(MSBitmapDescriptorFactory.fromBitmap(bitmap))
                    // MapPoi.from for a Poi returns null without a category, but a UserPoi-based
                    // MapPoi may reach here with none; it then keeps the default zIndex.
                    poi.category?.let { zIndex(it.zIndex) }
                    // The overlay is stretched to the bounding box of the point's coordinates.
                    // With null coordinates the builder receives no points.
                    positionFromBounds(MSLatLngBounds.builder().also { builder ->
                        poi.coordinates?.forEach {
                            builder.include(it)
                        }
                    }.build())
                })
            }
        } else {
            // Marker
            if (drawMarker && poi.category?.showMarker == true && poi.polygonCenterPoint != null) {
                buildMarkerOptions(poi) { options ->
                    val currentZoom = view?.currentZoomLevel
                    val minZoom = poi.category?.minZoomLevel
                    val maxZoom = poi.category?.maxZoomLevel
                    // The marker is added when any zoom value is unknown, or when the current zoom
                    // lies within [minZoom, maxZoom] inclusive; otherwise it stays out until
                    // onCameraMove brings it in.
                    if (currentZoom == null || minZoom == null || maxZoom == null ||
                            (minZoom <= currentZoom && maxZoom >= currentZoom)) {
                        // A marker added meanwhile by another pass is replaced, not left behind.
                        markers[poi.poiId]?.remove()
                        val marker = view?.addMarker(options ?: return@buildMarkerOptions)
                        if (marker != null) {
                            // The snippet was set to poiId in buildMarkerOptions, so this key
                            // equals poi.poiId.
                            markers[marker.snippet] = marker
                        }
                    }
                }
            }
            // Polygon
            if (drawPolygon && poi.category?.showPolygon == true) {
                // The view is given the whole entry and reads the coordinates and colours itself.
                view?.addPolygon(poi)
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun addHeatMap(points: List<WeightedLatLng>, startColor: String?, endColor: String?) {
        // Missing colours fall back to the fixed defaults, and a malformed string throws, which
        // the caller's catch block logs.
        val startHex = Color.parseColor(startColor ?: "#ADADFB")
        val endHex = Color.parseColor(endColor ?: "#FD5049")
        // The middle stop is 30% of the way from the start colour toward the end colour.
        val middleHex = ColorUtils.blendARGB(startHex, endHex, 0.3f)
        val colors = intArrayOf(startHex, middleHex, endHex)
        // The colours take effect at 25%, 60% and 100% of the maximum intensity, which is fixed at
        // 1.0 below.
        val startPoints = floatArrayOf(0.25f, 0.6f, 1f)
        val non_locations_gradient = Gradient(colors, startPoints)
        val provider = HeatmapTileProvider.Builder()
                .gradient(non_locations_gradient)
                .radius(50)
                .maxIntensity(1.0)
                .weightedData(points)
                .build()


        view?.addHeatMapTileOverlayOptions(TileOverlayOptions().apply {
            tileProvider(provider)
            // A z-index of 100 keeps the heatmap above the background overlay, which sits at 0.
            zIndex(100f)
        })
    }

    /**
     * The callback may run later, once a marker image has loaded, or not at all when there is no
     * view or the image load fails. A non-null options value is always passed when it does run.
     */
    private fun buildMarkerOptions(poi: MapPoi, callback: (IMSMarkerOptions?) -> Unit) {
        val context = view?.getContext() ?: return
        val options = MSMarkerOptions.create().apply {
            snippet(poi.poiId)
            title(poi.poi?.name ?: poi.userPoi?.name)
            // Callers check polygonCenterPoint for null first; showNewUserPoi does not, so it
            // relies on the user point having a location.
            position(poi.polygonCenterPoint!!)
            draggable(poi.draggable)
        }

        if (poi.markerImage != null) {
            loadImage(poi.markerCacheFile, "marker", poi.markerImage!!) { bitmap ->
                options.icon(MSBitmapDescriptorFactory.fromBitmap(bitmap))
                callback(options)
            }
        } else {
            // Looks up a bundled drawable named after the category's fixed_id; 0 means none
            // exists.
            val markerId = ResourceUtils.getDrawableId(context, "img_marker_${poi.category?.fixed_id}")
            if (markerId != 0) {
                options.icon(MSBitmapDescriptorFactory.fromResource(markerId))
            } else {
                val hsv = FloatArray(3)
                // Only the hue of the category colour is kept for the default pin. A transparent
                // colour gives hue 0.
                Color.colorToHSV(poi.color, hsv)
                options.icon(MSBitmapDescriptorFactory.defaultMarker(hsv[0]))
            }
            callback(options)
        }
    }

    /**
     * Both sources deliver through the same target, so callback only sees a bitmap, whether it was
     * cached or downloaded. With no view attached nothing is loaded and the callback never runs.
     */
    private fun loadImage(cacheFile: File?, fileType: String, set: ImageSet, callback: (Bitmap) -> Unit) {
        val context = view?.getContext() ?: return
        val target = object : Target {
            // Prepare keeps the strong reference so the target survives until the load finishes.
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }

            // On failure the target is dropped and the callback is not invoked, so no overlay or
            // marker appears.
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                picassoTargetList.remove(this)
            }

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
                picassoTargetList.remove(this)

                // Execute callback
                callback(bitmap)

                // save to cache
                if (cacheFile != null && !cacheFile.exists()) {
                    var out: FileOutputStream? = null
                    try {
                        out = FileOutputStream(cacheFile)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)

                    } catch (e: Exception) {
                    } finally {
                        try {
                            out?.close()
                        } catch (e: IOException) {
                        }

                    }
                }
            }
        }
        // This list keeps a strong reference, because Picasso holds targets weakly; both result
        // callbacks remove the target from it again.
        picassoTargetList.add(target)

        if (cacheFile != null && cacheFile.exists()) {
            // Load cache
            LoadCachedImageTask(target).execute(cacheFile)
        } else {
            // Load from web
            val size = -1
            val url = set.getUrl(context, size)
            Picasso.get()
                    .load(url)
                    .into(target)
        }
    }

    /**
     * Hit testing is done against polygon outlines with geodesic set to false, meaning straight
     * lines in projected coordinates. A click outside every clickable point clears the selection.
     */
    fun onMapClick(latLng: LatLng) {
        val selectedPoi = pois?.find { poi ->
            (poi.category?.clickable ?: false) &&
                    PolyUtil.containsLocation(latLng, poi.coordinates?.map { it.asGms }.orEmpty(), false)
        }

        if (selectedPoi != null) {
            onSelectPoi(selectedPoi, showDetail = true)
        } else {
            onDeselectPoi()
        }

    }

    /**
     * Markers are matched by their snippet, which holds poiId. An id outside pois, or one whose
     * category hides markers, clears the selection.
     */
    fun onMarkerClick(id: String) {
        val selectedPoi = pois?.find { poi ->
            (poi.category?.showMarker ?: false) && id == poi.poiId
        }

        if (selectedPoi != null) {
            onSelectPoi(selectedPoi, showDetail = true)
        } else {
            onDeselectPoi()
        }

    }

    //=================================================================================================================================================================================================
    // region Focus
    //=================================================================================================================================================================================================

    private fun tryToFocus() {
        // Requests made before the map is ready stay in focusPoi until onMapReady's delayed call.
        if (!isMapReady) return

        // A focusPoi without coordinates can't be focused on
        val poi = focusPoi?.takeIf { it.coordinates?.isEmpty() == false }

        if (poi != null) {
            val boundsBuilder = MSLatLngBounds.Builder()
            for (coordinate in poi.coordinates!!) {
                // Pads each coordinate by 0.0001 degrees both ways, so a single-point location
                // still gives a non-empty box. For example, (52.0, 4.0) becomes 51.9999–52.0001 by
                // 3.9999–4.0001.
                boundsBuilder.include(MSLatLng(coordinate.latitude - 0.0001, coordinate.longitude - 0.0001))
                boundsBuilder.include(MSLatLng(coordinate.latitude + 0.0001, coordinate.longitude + 0.0001))
            }
            val bounds = boundsBuilder.build()
            view?.focusOn(bounds, true)

            // The focused point is drawn when pois does not yet contain it, including while pois
            // is still null.
            if (pois?.any { it.poiId == poi.poiId } != true) {
                addPoi(poi)
            }
            onSelectPoi(poi, showDetail = false)
        }

        // A focusPoi that exists but has no coordinates skips both branches above and is simply
        // cleared in the else branch.
        if (focusPoi == null) {
            // Focus on the map bounds
            mapOptions?.latLongBounds?.let { latLongBounds ->
                MSLatLngBounds.asMS(latLongBounds)?.let { bounds ->
                    view?.focusOn(bounds)
                }
            }

            // Clearing mapOptions means this bounds focus runs at most once; later reads in the
            // loading coroutine and in setPoiId see null.
            mapOptions = null

        } else {
            focusPoi = null
        }
    }

    //endregion

    //=================================================================================================================================================================================================
    // region Poi Selection
    //=================================================================================================================================================================================================

    private fun onSelectPoi(poi: MapPoi, showDetail: Boolean) {
        // Selection animates only for user clicks and creation; focus and drag updates pass
        // showDetail false.
        view?.selectPoi(poi, animated = showDetail)

        selectedPoiMarker?.remove()

        // The temporary selection marker is only needed when the point has no regular marker of
        // its own.
        if (markers[poi.poiId] == null && poi.polygonCenterPoint != null) {
            buildMarkerOptions(poi) { options ->
                val marker = view?.addMarker(options ?: return@buildMarkerOptions)
                if (marker != null) {
                    selectedPoiMarker = marker
                }
            }
        }
    }

    private fun onDeselectPoi() {
        view?.deselectPoi()

        selectedPoiMarker?.remove()
        selectedPoiMarker = null
    }

    //endregion

    //=================================================================================================================================================================================================
    // region User poi actions
    //=================================================================================================================================================================================================

    fun createUserPoi(category: Category, position: LatLng) {
        // The point is stored first, then shown with the category the caller passed rather than
        // one read back from the stored record.
        val userPoi = poiDataProvider.storeUserPoi(category, position)
        showNewUserPoi(userPoi, category)
    }

    private fun showNewUserPoi(userPoi: UserPoi, category: Category) {
        val poi = MapPoi.from(context, userPoi)
        poi.category = category
        buildMarkerOptions(poi) { options ->
            val marker = view?.addMarker(options ?: return@buildMarkerOptions)
            if (marker != null) {
                markers[marker.snippet] = marker
            }
        }
        // While pois is still null, the point is drawn and selected but not kept for hit testing.
        pois?.add(poi)
        onSelectPoi(poi, showDetail = true)
    }

    fun deleteUserPoi(userPoi: UserPoi) {
        // Markers are keyed by poiId, which for user points is the UserPoi id.
        val marker = markers[userPoi.id]
        marker?.remove()
        poiDataProvider.deleteUserPoi(userPoi.id)

        // Matching is by reference, so only entries wrapping this exact UserPoi instance are
        // removed.
        pois?.removeIf { it.userPoi === userPoi }
        onDeselectPoi()
    }

    /**
     * Rename works as delete plus re-create on the map: the old marker and entry go away, and the
     * stored record is updated and read back.
     */
    fun renamedUserPoi(userPoi: UserPoi, newName: String) {
        // Remove old version
        val marker = markers[userPoi.id]
        marker?.remove()
        pois?.removeIf { it.userPoi === userPoi }
        onDeselectPoi()

        // Add new version
        poiDataProvider.updateUserPoi(userPoi.id, newTitle = newName)
        // If the record can no longer be found, the point stays removed from the map.
        val newUserPoi = poiDataProvider.findUserPoi(userPoi.id) ?: return
        val category = newUserPoi.category?.get()
        // Points whose category is gone are not shown again after the rename.
        if (category != null) {
            showNewUserPoi(newUserPoi, category)
        }
    }

    /**
     * The marker snippet holds the user point id. A marker without one, or an update that returns
     * null, leaves pois unchanged.
     */
    fun onMarkerDragEnd(marker: Marker) {
        val poiId = marker.snippet
        val poi = if (poiId != null) {
            poiDataProvider.updateUserPoi(poiId, marker.position)
        } else {
            null
        }

        if (poi != null) {
            // Remove old version
            pois?.removeIf { it.userPoi?.id == poiId }

            // Add new version
            val newPoi = MapPoi.from(context, poi)
            pois?.add(newPoi)
            onSelectPoi(newPoi, showDetail = false)
        }
        // Draggability is reapplied from the updated record's category, and defaults to true when
        // there is no record or no canMove value.
        marker.setDraggable(poi?.category?.get()?.canMove ?: true)
    }

    //endregion

    //region Camera

    fun onCameraMove(cameraPosition: MSCameraPosition) {
        val mapZoomLevel = cameraPosition.zoom

        pois?.forEach { poi ->
            if (poi.overlayImage?.size ?: 0 > 0) return@forEach

            val minZoom = poi.category?.minZoomLevel?.takeIf { it > 0 } ?: return@forEach
            val maxZoom = poi.category?.maxZoomLevel?.takeIf { it > 0 } ?: return@forEach

            val marker = markers[poi.poiId]
            // Despite its name, this is true when the category is NOT excluded, so shouldDisplay
            // requires the category to be visible.
            val excluded = poi.category?.id.toString() !in excludedCategories
            // Both ends are inclusive: with minZoom 12 and maxZoom 16, zoom 16 shows the marker
            // and 16.1 removes it.
            val shouldDisplay = mapZoomLevel >= minZoom && mapZoomLevel <= maxZoom && excluded

            if (shouldDisplay) {
                // Add marker that zoom level range from this update
                // The polygon stays drawn from the first pass, so only the marker is added again.
                if (marker == null) {
                    addPoi(poi, drawMarker = true, drawPolygon = false)
                }

            } else {
                // Remove marker if not in current range
                marker?.remove()
                // The entry is removed from markers too, so a later pass inside the range sees no
                // marker and adds it again.
                markers.remove(poi.poiId)

            }
        }
    }

    //endregion

    //region Categories

    fun refreshCategories() {
        excludedCategories = UserPreferences.getExcludedMapCategories(context)

        pois?.forEach { poi ->
            if (poi.overlayImage?.size ?: 0 > 0) return@forEach

            val excluded = poi.category?.id.toString() in excludedCategories
            val marker = markers[poi.poiId]

            // refresh
            if (excluded) {
                marker?.remove()
                markers.remove(poi.poiId)
            } else if (marker == null) {
                // addPoi still checks the current zoom range, so re-enabling a category does not
                // show markers outside their range.
                addPoi(poi, drawMarker = true, drawPolygon = false)
            }
        }
    }

    /**
     * Takes its own mapId argument and passes it on unchanged, without using the presenter's
     * mapId.
     */
    fun getNonEmptyCategories(mapId: String?): List<Category> {
        return poiDataProvider.getNonEmptyCategories(mapId)
    }

    //endregion

}

// Decodes a cached image file off the main thread and hands the result to the Picasso target.
@Suppress("DEPRECATION")
private class LoadCachedImageTask(private val target: Target) : AsyncTask<File, Void, Bitmap?>() {

    override fun doInBackground(vararg params: File): Bitmap? {
        // Only the first file is decoded; decodeFile returns null for a file it cannot decode.
        return BitmapFactory.decodeFile(params[0].absolutePath)
    }

    /**
     * Runs on the main thread and reports through the same Picasso target, so cached and
     * downloaded images follow one path. A null result counts as a failure and the callback is
     * skipped.
     */
    override fun onPostExecute(result: Bitmap?) {
        if (result != null) {
            target.onBitmapLoaded(result, Picasso.LoadedFrom.DISK)
        } else {
            target.onBitmapFailed(null, null)
        }
    }
}
