/*
 * Hosts an interactive map: it forwards map events (ready, map click, marker click, camera idle,
 * marker drag) to a MapPresenter, and draws what the presenter asks for through the IMapView
 * methods, such as markers, polygons, ground overlays, a heat map tile layer, camera limits and a
 * bottom panel for the selected POI or user POI. The presenter is created in onCreate, attached in
 * onViewCreated and detached in onDestroyView. The map stays null until onMapReady, so every map
 * call uses a safe call. The bottom panel (poiContainer) switches between a folded height and full
 * screen through onClick and swipes, sized by the insets captured in the insets listener. Sharing
 * asks for a name, snapshots the map, writes a JPEG to the cache and sends it with a deep link
 * through a chooser.
 */
package com.briterio.fullmap.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Context.LOCATION_SERVICE
import android.content.Context.VIBRATOR_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.ScreenUtils.dp2px
import co.selrania.android.media.graphics.BitmapUtils
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.map.IMSMap
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.compitability.style.MSMapStyleOptions
import co.selrania.android.mobileservices.map.mapview.view.MSMapView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.util.setMargin
import co.selrania.android.utils.crypto.MD5

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.service.LocationService
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.OnSwipeTouchListener
import com.briterio.fullmap.R
import com.briterio.fullmap.databinding.FullmapFragmentBinding
import com.briterio.fullmap.presenter.IMapView
import com.briterio.fullmap.presenter.MapPresenter
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.repository.CategoryRepository
import com.briterio.pois.view.BookmarkPoiButton
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.tasks.CancellationTokenSource

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

import java.io.File
import java.io.FileOutputStream

class MapFragment : CoreFragment(), MSMap.OnMapClickListener, MSMap.OnMarkerClickListener, IMapView,
	View.OnClickListener, MSMap.OnMapReadyCallback, MSMap.OnCameraIdleListener {


	/**
	 * Null before onMapReady has stored the map and after onDestroyView has cleared it.
	 */
	override val currentZoomLevel: Float?
		get() = map?.cameraPosition?.zoom
	/**
	 * Built in onCreate, so it exists before onViewCreated attaches this fragment as its view.
	 */
	internal lateinit var presenter: MapPresenter
	/**
	 * Backing flag for displayHeatMap; the setter records it and immediately adds or removes the
	 * tile layer, and addHeatMapTileOverlayOptions reads it to apply a value set before the
	 * options arrived.
	 */
	private var _displayHeatMap = false
	override var displayHeatMap: Boolean
		get() = _displayHeatMap
		set(value) {
			_displayHeatMap = value
			toggleHeatMapOverlay(value)
		}
	/**
	 * Stored only in Google services host mode; while null, enabling the heat map just logs.
	 */
	private var heatMapTileOverlayOptions: TileOverlayOptions?  =  null

	private lateinit var binding: FullmapFragmentBinding
	internal var map: IMSMap?  =  null
	/**
	 * The POI currently shown in the bottom panel; the insets listener selects it again so the
	 * panel follows inset changes.
	 */
	var selectedPoi: MapPresenter.MapPoi?  =  null
		private set
	/**
	 * The last tile layer added by toggleHeatMapOverlay, kept so disabling can remove it.
	 */
	private var tileOverlay: TileOverlay? = null
	/**
	 * True while the panel is expanded to full screen; the swipe handlers read it to decide
	 * whether a swipe should toggle the panel.
	 */
	private var scrollingEnabled = false
	/**
	 * Main-thread handler that focusOn uses to defer camera updates to a later loop turn.
	 */
	private val handler = Handler(Looper.getMainLooper())
	/**
	 * Only top and bottom are used: top is the system top inset plus 48dp, bottom is the system
	 * bottom inset.
	 */
	private val windowInsets = Rect()
	/**
	 * Resolved lazily on the first marker drag, so requireContext runs only while the fragment is
	 * attached.
	 */
	private val vibrator by lazy {
		requireContext()
			.getSystemService(VIBRATOR_SERVICE) as Vibrator
	}

	// Heights (in dp) of the poi info panel
	private val poiInfoHeight = 88F
	/**
	 * Used for user POIs, whose panel carries action buttons and so needs more room than
	 * poiInfoHeight.
	 */
	private val poiInfoButtonHeight = 128F
	/**
	 * Starts disabled; showCategoryFilterView enables and registers it and hideCategoryFilterView
	 * disables it, so back closes the filter only while the filter is open.
	 */
	private val backPressCallback = object : OnBackPressedCallback(false) {
		override fun handleOnBackPressed() {
			hideCategoryFilterView()
		}
	}

	/**
	 * The parent fragment's arguments take precedence over this fragment's own; the result is null
	 * when neither carries ARG_MAP_ID.
	 */
	private val mapId: String?
		@SuppressLint("RestrictedApi")
		get() {

			// Nested fragment
			var result = parentFragment?.arguments?.getString(ARG_MAP_ID)
			if (result != null) {
				return result
			}

			// Standalone fragment
			result = arguments?.getString(ARG_MAP_ID)
			return result
		}

	/**
	 * The POI and user POI ids are read only from the parent's arguments; without a parent the POI
	 * id becomes -1 and the user POI id null.
	 */
	@SuppressLint("RestrictedApi")
	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		// Load the required dependencies
		presenter = MapPresenter(requireContext(),	mapId)

		// If it is a nested fragment (so fetch the arguments from there)
		presenter.setPoiId(parentFragment?.arguments?.getInt(ARG_POI_ID, -1) ?: -1)
		presenter.setUserPoiId(parentFragment?.arguments?.getString(ARG_USER_POI_ID))
	}

	/**
	 * Root creation is forwarded to the map view only in Google services host mode; other host
	 * modes skip this call.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val contentView = inflater.inflate(R.layout.fullmap_fragment, container, false)
		if (MSCore.getServicesHostMode() == MSHostMode.GOOGLE_SERVICES) {
			contentView.findViewById<MSMapView>(R.id.map_fragment).onCreateViewRoot(savedInstanceState)
		}
		return contentView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		super.onViewCreated(view, savedInstanceState)

		binding = FullmapFragmentBinding.bind(view)

		// Register the buttons
		binding.poiBtnMore.setOnClickListener(this)
		binding.includePoiview.bg.setOnClickListener(this)

		// A swipe down collapses the panel only while it is expanded, and a swipe up expands it
		// only while folded; both do so by calling onClick with the panel background, which holds
		// the toggle logic.
		binding.includePoiview.bg.setOnTouchListener(object : OnSwipeTouchListener(view.context) {

			override fun onSwipeDown(): Boolean {
				if (scrollingEnabled) {
					onClick(binding.includePoiview.bg)
					return true
				}

				// An unhandled swipe down goes to the base listener, while an unhandled swipe up
				// returns false.
				return super.onSwipeDown()
			}

			override fun onSwipeUp(): Boolean {
				if (!scrollingEnabled) {
					onClick(binding.includePoiview.bg)
					return true
				}

				return false
			}

		})

		// Load the map
		binding.mapFragment.onCreate(null)
		binding.mapFragment.getMapAsync(this)

		// Attach the view
		presenter.attachView(this)

		// Opens the location panel, then either asks the parent MapSelectorFragment to request
		// permission when neither fine nor coarse location is granted, or requests one
		// high-accuracy fix and turns on the my-location layer; with any other parent, a denied
		// state does nothing further.
		binding.btnLocateMe.onClick {
			showMyLocationDetail()
			// Check for location permissions
			if (ActivityCompat.checkSelfPermission(
					it.context,
					Manifest.permission.ACCESS_FINE_LOCATION
				) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(
					it.context,
					Manifest.permission.ACCESS_COARSE_LOCATION
				) != PackageManager.PERMISSION_GRANTED
			) {

				(parentFragment as? MapSelectorFragment)?.requestLocation(it.context)


			} else {
				val fusedLocationClient = LocationServices.getFusedLocationProviderClient(it.context)
				// A new token per tap; the result of the single fix goes to locationUpdateHandler.
				val cancelToken = CancellationTokenSource()
				fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancelToken.token)
					.addOnSuccessListener(locationUpdateHandler(this@MapFragment))

				map?.isMyLocationEnabled = true
			}
		}

		// Setup the add POI button
		val repo = DatabaseStorage.get(requireContext())
			.getRepository(Category::class.java) as CategoryRepository
		// The add button appears only when the category repository reports addable user categories
		// for this map id.
		binding.btnAddPin.visibility = if (repo.hasAddableTypeUserCategories(mapId)) View.VISIBLE else View.GONE
		binding.btnAddPin.onClick {
			// Without a main activity overlay container the tap does nothing; the category
			// callback receives that container along with this fragment.
			this.mainActivity?.overlayContainer?.let { container ->
				AddPoiView.inflate(container, mapId).also { view ->

					view.onCategorySelectedCallback = categorySelectedHandler(this@MapFragment, container)
					this@MapFragment.mainActivity?.addOverlay(view)
				}
			}
		}

		binding.categoriesOverlay.setOnClickListener {
			hideCategoryFilterView()
		}

		// The filter button belongs to the activity layout, so it is made visible and wired again
		// each time this view is created.
		activity?.findViewById<View>(R.id.btnFilterCategories)?.let {
			it.visibility = View.VISIBLE

			it.onClick(filterButtonHandler(it, this@MapFragment))
		}
	}

	/**
	 * Toggles the filter view based on whether it is currently visible.
	 */
	fun filterClicked() {
		if (binding.filterCategoriesView.visibility == View.VISIBLE) {
			hideCategoryFilterView()
		} else {
			showCategoryFilterView()
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	internal fun hideCategoryFilterView() {
		binding.categoriesOverlay.visibility = View.GONE
		binding.filterCategoriesView.runHideAnimation()
		backPressCallback.isEnabled = false
		presenter.refreshCategories()
	}

	@SuppressLint("ClickableViewAccessibility")
	internal fun showCategoryFilterView() {
		backPressCallback.isEnabled = true
		// Removing before adding moves the callback to the top of the dispatcher, where the most
		// recently added callback wins, and ties it to the view lifecycle so it is dropped when
		// the view is destroyed.
		backPressCallback.remove()
		activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressCallback)

		binding.categoriesOverlay.visibility = View.VISIBLE
		// The filter lists only the categories the presenter reports as non-empty for this map.
		binding.filterCategoriesView.setup(presenter.getNonEmptyCategories(mapId))
		binding.filterCategoriesView.runShowAnimation()
	}

	/**
	 * Synchronous: asks the best provider for default criteria, disabled providers included, for
	 * its cached last fix and never requests a new one; returns null when there is no provider, no
	 * fine or coarse permission, or no cached fix, and stores any fix found in LocationService.
	 */
	internal fun getCurrentLocation(context: Context): LatLng? {
		val locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager
		val criteria = Criteria()
		var location: Location?  =  null
		val provider = locationManager.getBestProvider(criteria, false)
		val hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
			|| ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
		if (provider != null && hasPermission) {
			location = locationManager.getLastKnownLocation(provider)
		}
		if (location != null) {
			LocationService.setLastLocation(location)
		}
		return if (location != null) LatLng(location.latitude, location.longitude) else null
	}

	override fun onMapReady(map: IMSMap) {
		// The map is stored before the presenter is notified so the presenter's drawing calls
		// reach it; the show-POI flag defaults to true when the argument is absent.
		this.map = map
		presenter.onMapReady(arguments?.getBoolean(ARG_SHOW_POI, true)?:true)
		// Without a context the listeners and styling below are skipped, though the presenter has
		// already been told the map is ready.
		val context = context ?: return

		map.gmsMap.setOnMyLocationClickListener {
			showMyLocationDetail()
		}

		map.setOnMapClickListener(this)
		map.setOnMarkerClickListener(this)
		map.setOnCameraIdleListener(this)
		// The built-in location button is hidden because btnLocateMe takes its place.
		map.uiSettings.isMyLocationButtonEnabled = false
		map.setMapStyle(MSMapStyleOptions.loadRawResourceStyle(context, R.raw.googlemaps_style))
		map.gmsMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
			override fun onMarkerDragEnd(marker: Marker) {
				presenter.onMarkerDragEnd(marker)
			}

			override fun onMarkerDrag(marker: Marker) {
			}

			// Haptic tick: on API 33 and up with the predefined click supported it plays that
			// click; otherwise on API 26 and up a 50 ms one-shot at default amplitude; below that
			// the legacy 50 ms vibrate.
			override fun onMarkerDragStart(p0: Marker) {
				if (Build.VERSION.SDK_INT >= 33 && vibrator.areAllEffectsSupported(VibrationEffect.EFFECT_CLICK) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES) {
					vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
				} else {
					vibrator.vibrate(50)
				}
			}
		})

		// Adjust padding to keep the map controls usable.
		this.view?.let { fragmentView ->
			Insetter.setOnApplyInsetsListener(fragmentView, object : OnApplyInsetsListener {
				override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
					// The extra 48dp leaves room above the map; for example a 48 px status bar at
					// density 2.0 gives 48 + 96 = 144 px.
					windowInsets.top = insets.systemWindowInsetTop + dp2px(view.context, 48F).toInt()
					windowInsets.bottom = insets.systemWindowInsetBottom

					// Map padding keeps the camera target and map controls clear of the system
					// bars.
					map.setPadding(0, windowInsets.top, 0, windowInsets.bottom)
					binding.poiContainer.setPadding(binding.poiContainer.paddingLeft, binding.poiContainer.paddingTop, binding.poiContainer.paddingRight, windowInsets.bottom)
					binding.guidelineTop.setGuidelineBegin(windowInsets.top)
					binding.guidelineBottom.setGuidelineEnd(windowInsets.bottom)

					// Selecting again without animation reapplies the panel sizes for the new
					// insets.
					selectedPoi?.let {
						selectPoi(it, false)
					}
				}
			})
		}

		// Reports the starting camera position at once instead of waiting for the first movement.
		onCameraIdle()

		// With no POI panel showing, the map opens on the location panel.
		if (binding.poiContainer.visibility != View.VISIBLE) {
			showMyLocationDetail()
		}

	}

	/**
	 * Shows the locate button and turns on the location layer when permission is held; without
	 * permission it defers to a parent MapSelectorFragment. When off, the layer is disabled.
	 */
	override fun setShowUserLocation(showUserLocation: Boolean) {
		val context = context ?: return

		binding.btnLocateMe.visibility = if (showUserLocation) View.VISIBLE else View.GONE
		if (showUserLocation) {	// Turn on location if needed
			// Check for location permissions
			if (ActivityCompat.checkSelfPermission(
					context,
					Manifest.permission.ACCESS_FINE_LOCATION
				) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(
					context,
					Manifest.permission.ACCESS_COARSE_LOCATION
				) != PackageManager.PERMISSION_GRANTED) {

				(parentFragment as? MapSelectorFragment)?.requestLocation(context)

			} else {
				map?.isMyLocationEnabled = true
			}
		} else {						// Turn it off otherwise
			map?.isMyLocationEnabled = false
		}
	}

	override fun setTiltEnabled(tiltEnabled: Boolean) {
		map?.gmsMap?.uiSettings?.isTiltGesturesEnabled = tiltEnabled
	}

	override fun setRotateEnabled(rotateEnabled: Boolean) {
		map?.gmsMap?.uiSettings?.isRotateGesturesEnabled = rotateEnabled
		map?.gmsMap?.uiSettings?.isCompassEnabled = rotateEnabled
	}

	override fun setMapType(mapType: String?) {
		// Any unknown or null type falls back to the normal map.
		when (mapType) {
			"default"	->	{ map?.mapType = MSMap.MapType.MAP_TYPE_NORMAL }
			"satellite"	->	{ map?.mapType = MSMap.MapType.MAP_TYPE_SATELLITE }
			"hybrid"	->	{ map?.mapType = MSMap.MapType.MAP_TYPE_HYBRID }
			"none"	->	{ map?.mapType = MSMap.MapType.MAP_TYPE_NONE }
			else	-> { map?.mapType = MSMap.MapType.MAP_TYPE_NORMAL }
		}
	}

	/**
	 * The map view is destroyed before super; detaching the presenter and clearing map turns later
	 * presenter calls into no-ops.
	 */
	override fun onDestroyView() {
		binding.mapFragment.onDestroy()
		super.onDestroyView()

		presenter.attachView(null)
		map = null
	}

	/**
	 * Does nothing without a selection. If there is nothing beyond the basic details the panel
	 * returns to folded height; if it is full screen it animates down and folds; otherwise it
	 * expands to full screen and slides up.
	 */
	override fun onClick(v: View) {
		val selectedPoi = selectedPoi ?: return
		val poiContainer = binding.poiContainer
		val poi = selectedPoi.poi
		val bodyIsNull = poi?.body.isNullOrBlank()
		// Tags count as empty when the POI is null or none of its linked tags is visible.
		val tagsAreEmpty = poi?.linkedTags?.none { it.getVisible() } ?: true

		// There is no more info to show than the basic details
		if (bodyIsNull && tagsAreEmpty) {
			// Go back to the minimum info
			setHeight(poiContainer, dp2px(requireContext(), poiInfoHeight).toInt() + poiContainer.paddingBottom)

		} else {
			if (poiContainer.layoutParams?.height == ViewGroup.LayoutParams.MATCH_PARENT) {

				binding.webviewDetail.visibility = VISIBLE
				val currentHeight = dp2px(requireContext(), poiInfoHeight).toInt()

				poiContainer.animate()
					.setInterpolator(DecelerateInterpolator())
					.translationY((poiContainer.height - currentHeight - poiContainer.paddingTop).toFloat())
					.withEndAction {
						poiContainer.translationY = 0f
						poiContainer.setPadding(poiContainer.paddingLeft, 0, poiContainer.paddingRight, poiContainer.paddingBottom)
						setHeight(poiContainer, currentHeight + poiContainer.paddingBottom)
					}
				scrollingEnabled = false

			} else {

				binding.webviewDetail.visibility = VISIBLE

				// Get the height of the full screen container
				val currentHeight = poiContainer.height

				// Expand it fully to be able to view the full details
				setHeight(poiContainer, MATCH_PARENT)
				poiContainer.setPadding(poiContainer.paddingLeft, windowInsets.top, poiContainer.paddingRight, poiContainer.paddingBottom)

				// Reset the translation
				poiContainer.translationY = (binding.mapFragment.height - currentHeight - windowInsets.top).toFloat()

				// Animate it to the top
				poiContainer.animate()
					.setInterpolator(DecelerateInterpolator())
					.translationY(0f)
					.withEndAction(null)

				// Only an expansion is tracked, and only when the POI has a name.
				selectedPoi.poi?.name?.let { poiName ->
					Analytics.getAnalytics().trackPoiSelected(poiName, selectedPoi.poiId)
				}
				scrollingEnabled = true
			}
		}
	}

	/**
	 * The map view is started before super and, in onStop, stopped after super, so its lifecycle
	 * nests inside the fragment's.
	 */
	override fun onStart() {
		binding.mapFragment.onStart()
		super.onStart()

		// analytics
		Analytics.getAnalytics().trackDynamicMapMapView(presenter.mapId.toString())
	}

	override fun onStop() {
		super.onStop()
		binding.mapFragment.onStop()
	}

	override fun onMapClick(latLng: MSLatLng?) {
		latLng?.let { presenter.onMapClick(it.asGms) }
	}

	/**
	 * The marker snippet carries the value handed to the presenter; returning true marks the click
	 * as handled.
	 */
	override fun onMarkerClick(marker: IMSMarker?): Boolean {
		marker?.snippet?.let { presenter.onMarkerClick(it) }
		return true
	}

	override fun addGroundOverlay(overlay: IMSGroundOverlayOptions) {
		map?.addGroundOverlay(overlay)
	}

	override fun addMarker(marker: IMSMarkerOptions): IMSMarker? {
		return map?.addMarker(marker)
	}

	/**
	 * Builds a polygon from the POI coordinates (no points if none) and styles it only if the map
	 * returned one; z-index comes from the category or 0.
	 */
	override fun addPolygon(poi: MapPresenter.MapPoi){
		MSPolygonOptions.create()
			.also { polygonOptions ->

				poi.coordinates?.let {
					polygonOptions.addAll(*it.toTypedArray())
				}
			}.let {
				map?.addPolygon(it)
			}?.also { polygon ->

				polygon.fillColor = poi.color
				polygon.zIndex = poi.category?.getZIndex() ?: 0f

				// Some categories don't need a border, otherwise the poi's stroke color is used
				if (poi.category?.getBorder() == false) {

					polygon.strokeWidth = 0f
				} else {
					polygon.strokeWidth = ScreenUtils.dp2px(requireContext(), 1f)
					polygon.strokeColor = poi.strokeColor
				}
			}
	}

	override fun addHeatMapTileOverlayOptions(tileOverlayOptions: TileOverlayOptions) {
		// In other host modes the options are dropped, so the heat map cannot be shown there.
		if (MSCore.getServicesHostMode() == MSHostMode.GOOGLE_SERVICES) {
			heatMapTileOverlayOptions = tileOverlayOptions

			if (displayHeatMap) {
				toggleHeatMapOverlay(true)
			}
		}
	}

	private fun toggleHeatMapOverlay(enable: Boolean) {
		// Enabling adds a layer from the stored options, or only logs when none exist; disabling
		// removes the tracked layer.
		if (enable && heatMapTileOverlayOptions != null) {
			tileOverlay = map?.gmsMap?.addTileOverlay(heatMapTileOverlayOptions!!)
		} else if (enable) {
			ServiceProvider.get(LoggingService::class.java).log(TAG, "Heatmap can't be enabled as no heat points are found")
		} else {
			tileOverlay?.remove()
		}
	}

	/**
	 * Each limit is applied only when given; a null one leaves the map's current setting
	 * untouched.
	 */
	override fun limitMap(bounds: MSLatLngBounds?, minZoomLevel: Int?, maxZoomLevel: Int?) {

		bounds?.let {
			map?.setLatLngBoundsForCameraTarget(it)
		}

		minZoomLevel?.let {
			map?.setMinZoomPreference(it)
		}

		maxZoomLevel?.let {
			map?.setMaxZoomPreference(it)
		}

	}

	override fun focusOn(bounds: MSLatLngBounds, addPadding: Boolean, animated: Boolean) {
		// Padding is 48dp on each side when requested, otherwise none.
		val padding = if (addPadding) dp2px(requireContext(), 48F).toInt() else 0

		// Execute when view will have a width
		if (binding.mapFragment.width > 0) {
			handler.post {

				val cameraUpdate = MSCameraUpdate.newLatLngBounds(bounds, padding) ?: return@post
				if (animated) {
					map?.animateCamera(cameraUpdate)
				} else {
					map?.moveCamera(cameraUpdate)
				}
			}
		} else {
			binding.mapFragment.afterLayout {
				focusOn(bounds, addPadding, animated)
			}
		}
	}

	/**
	 * Stores the selection and refreshes the cached location, discarding the result. A regular POI
	 * and a user POI each get their own panel; when the wrapper holds neither, only selectedPoi
	 * changes.
	 */
	override fun selectPoi(poi: MapPresenter.MapPoi, animated: Boolean) {
		val context = context ?: return

		this.selectedPoi = poi

		getCurrentLocation(context)

		poi.poi?.let { info ->

			// Update the views
			binding.includePoiview.poiView.setCategory(poi.category)
			binding.includePoiview.poiView.map = poi.map
			binding.includePoiview.poiView.bind(info)

			binding.includePoiview.btnFavorite.isEnabled = true
			binding.includePoiview.btnFavorite.setType(BookmarkPoiButton.Type.List)
			binding.includePoiview.btnFavorite.bind(info)
			binding.poiContentContainer.visibility = VISIBLE
			binding.includeUserPoiView.userPoiView.visibility = GONE
			binding.includePoiview.root.visibility = VISIBLE

			val poiContainer = binding.poiContainer
			val currentHeight = dp2px(context, poiInfoHeight).toInt()
			setHeight(poiContainer, currentHeight + binding.poiContainer.paddingBottom)

			// Show the more info button if we can
			val body = info.body
			val tags = info.getLinkedTags()

			// Show more if we have more content
			if (body.isNullOrEmpty() && !tags.any { t -> t.getVisible() }) {
				binding.tagsFlowLayout.bind(null)
				binding.poiBtnMore.visibility = GONE
				binding.webviewDetail.visibility = GONE
				binding.includePoiview.bg.visibility = GONE
				binding.includePoiview.poiView.setOnClickListener { }
			} else {
				binding.poiBtnMore.visibility = VISIBLE
				binding.webviewDetail.visibility = VISIBLE
				binding.webviewDetail.bind(body ?: "")
				binding.tagsFlowLayout.bind(tags)

				// Reset position to 'folded' state
				binding.poiContainer.translationY = 0f
				binding.poiContainer.setPadding(binding.poiContainer.paddingLeft, 0, binding.poiContainer.paddingRight, binding.poiContainer.paddingBottom)
				scrollingEnabled = false
				binding.includePoiview.bg.visibility = VISIBLE
				binding.includeUserPoiView.userPoiView.setOnClickListener(null)
			}

			showDetailContainer(context, animated)

		} ?: poi.userPoi?.let { userPoi ->
			binding.includeUserPoiView.userPoiView.visibility = VISIBLE
			binding.includePoiview.root.visibility = GONE
			binding.includeUserPoiView.userPoiView.onDelete = {
				presenter.deleteUserPoi(poi.userPoi!!)
				Analytics.getAnalytics().trackUserPoiDeleted(poi.userPoi?.getName().toString(), poi.category?.id.toString())
			}

			binding.includeUserPoiView.userPoiView.onRename = { name ->
				presenter.renamedUserPoi(poi.userPoi!!, name)
			}

			// Reads selectedPoi when tapped rather than the captured poi; the name falls back from
			// the user POI to the POI to an empty string, and the category id the same way.
			binding.includeUserPoiView.userPoiView.onShare = {
				val selectedLatLng = selectedPoi?.polygonCenterPoint!!
				val selectedUserPoi = selectedPoi?.userPoi
				val name = selectedUserPoi?.getName()
					?: selectedPoi?.poi?.name
					?: ""

				val selectedCategoryId = selectedPoi?.userPoi?.categoryId
					?: selectedPoi?.poi?.category_id

				val selectedUniqueId = selectedPoi?.userPoi?.getUniqueId()

				onSharePoi(selectedLatLng, name, selectedCategoryId, selectedUniqueId)
			}

			binding.includeUserPoiView.userPoiView.bind(userPoi)

			poi.userPoi?.name?.let { userPoiName ->
				Analytics.getAnalytics().trackUserPoiSelected(userPoiName, poi.category?.id.toString())
			}

			binding.poiBtnMore.visibility = GONE
			binding.poiContentContainer.visibility = GONE

			val poiContainer = binding.poiContainer
			val currentHeight = dp2px(context, poiInfoButtonHeight).toInt()
			setHeight(poiContainer, currentHeight + binding.poiContainer.paddingBottom)

			showDetailContainer(context, animated)
		}
	}

	/**
	 * Shows a name dialog prefilled with the default name; on dismiss it continues with the chosen
	 * name. The host activity must be an AppCompatActivity.
	 */
	private fun onSharePoi(
		location: MSLatLng,
		defaultName: String,
		categoryId: String?,
		uniqueId: String?,
		isMyLocation: Boolean = false
	) {
		NameDialogFragment().apply {
			name = defaultName
			setRenameMyLocation(isMyLocation)
			setOnDismiss { name ->
				onSharePoiWithName(location, name, categoryId, uniqueId, isMyLocation)
			}
		}.also {
			val activity = activity as AppCompatActivity
			it.show(activity.supportFragmentManager, null)
		}
	}

	private fun onSharePoiWithName(location: MSLatLng, name: String, categoryId: String?, uniqueId: String?, isMyLocation: Boolean) {

		// The camera jumps to the location at zoom 17 without animation before the snapshot, so
		// the image centers on the shared point.
		map?.moveCamera(MSCameraUpdate.newLatLngZoom(location, 17f))

		val gmsMap = map?.gmsMap ?: return
		gmsMap.snapshot { bitmap ->
			if (bitmap != null) {
				// A square crop of the shorter side: a 1080x1920 snapshot becomes 1080x1080.
				val size = bitmap.width.coerceAtMost(bitmap.height)
				val b = BitmapUtils.scaleCenterCrop(bitmap, size, size)

				val cacheDir = File(requireContext().externalCacheDir, "map_images")
				cacheDir.mkdirs()
				// Each share writes a new timestamped JPEG at quality 100 into a map_images folder
				// in the external cache.
				val file = File(cacheDir, "snapshot_${System.currentTimeMillis()}.jpg")
				FileOutputStream(file).use { outputStream ->
					b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
					outputStream.flush()
				}
				// Exposed through the package's FileProvider authority; the read-permission flag
				// on the intent lets the receiving app open it.
				val imageUri = FileProvider.getUriForFile(
					requireContext(),
					requireContext().packageName + ".provider",
					file
				)

				val generatedUUID = CoreApp.from(requireContext()).generatedUUID
				// The uuid parameter is the MD5 of the app's generated UUID, joined with the
				// unique id when one exists.
				val hashSource = if (uniqueId != null) "${generatedUUID}_$uniqueId" else generatedUUID
				val link = Uri.Builder()
					.scheme("https")
					.authority("${Api.edition(requireContext())}.deeplink.mapapp.example")
					.path("/interactivemap/${mapId}/poi/add")
					.appendQueryParameter("category", categoryId)
					.appendQueryParameter("name", name)
					.appendQueryParameter("lat", location.latitude.toString())
					.appendQueryParameter("lon", location.longitude.toString())
					.appendQueryParameter("uuid", MD5.hash(hashSource))
					.build()

				// Add the URL to the text that is sent
				val linkUrl = link.toString()
				// Location shares use a fixed string as the title; POI shares use the chosen name.
				val title = if(isMyLocation) {
					getString(R.string.see_my_location)
				} else {
					name
				}

				val shareText = "$title $linkUrl"

				Intent().apply {
					action = Intent.ACTION_SEND
					putExtra(Intent.EXTRA_TEXT, shareText)
					putExtra(Intent.EXTRA_STREAM, imageUri)
					type = "image/jpeg"
					addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
				}.also {
					startActivity(Intent.createChooser(it, getString(R.string.applicationName)))
					Analytics.getAnalytics().trackUserPoiShared(name, categoryId ?: "")
				}
			}
		}
	}

	private fun showDetailContainer(context: Context, animated: Boolean) {
		// Cancelling first stops a running deselect animation, whose end action would otherwise
		// hide the panel that is being shown.
		ViewCompat.animate(binding.poiContainer).cancel()
		val currentHeight = dp2px(context, poiInfoHeight).toInt()

		if (binding.poiContainer.visibility != View.VISIBLE) {
			// When hidden, an animated show starts one folded height below and overshoots up to
			// place in 250 ms; a shown panel just has its translation reset.
			if (animated) {
				binding.poiContainer.translationY = currentHeight.toFloat()
				binding.poiContainer.visibility = View.VISIBLE
				ViewCompat.animate(binding.poiContainer)
					.translationY(0f)
					.setDuration(250L)
					.setStartDelay(0L)
					.setInterpolator(OvershootInterpolator())
			} else {
				binding.poiContainer.translationY = 0f
				binding.poiContainer.visibility = View.VISIBLE
			}
		} else {
			binding.poiContainer.translationY = 0f
		}

		// The map's bottom padding matches the folded panel; top padding from the insets applies
		// only inside a MapSelectorFragment.
		if (parentFragment is MapSelectorFragment) {
			map?.setPadding(0, windowInsets.top, 0, currentHeight)
		} else {
			map?.setPadding(0, 0, 0, currentHeight)
		}
	}

	/**
	 * Clears the selection, sets the folded height, slides the panel down by its current height
	 * and hides it at the end; map padding is reset only inside a MapSelectorFragment.
	 */
	override fun deselectPoi() {
		selectedPoi = null

		val currentHeight = dp2px(requireContext(), poiInfoHeight).toInt()

		val poiContainer = binding.poiContainer
		setHeight(poiContainer, currentHeight)

		ViewCompat
			.animate(binding.poiContainer)
			.translationY(binding.poiContainer.height.toFloat())
			.setDuration(250L)
			.setStartDelay(0L)
			.setInterpolator(OvershootInterpolator())
			.withEndAction {
				binding.poiContainer.visibility = View.GONE

				// Reset padding
				if (context != null && parentFragment is MapSelectorFragment) {
					map?.setPadding(0, windowInsets.top, 0, windowInsets.bottom)
				}
			}
	}

	private fun showMyLocationDetail() {
		// Shown only when the presenter has a friend category id, which is also the category of
		// the shared location.
		presenter.getFriendCategoryId() ?: return

		val poiContainer = binding.poiContainer
		val currentHeight = dp2px(requireContext(), poiInfoHeight).toInt()
		setHeight(poiContainer, currentHeight + binding.poiContainer.paddingBottom)

		// The user POI view is reused with fixed content: a sharing-location title, no body, a
		// fixed marker image and no rename or delete buttons.
		binding.includeUserPoiView.userPoiView.visibility = VISIBLE

		// Some hardcoded  views
		binding.includeUserPoiView.txtName.text = getString(R.string.friendfinder_status_sharing_location_title)
		binding.includeUserPoiView.txtBody.visibility = GONE
		binding.includeUserPoiView.imgPoi.setImageResource(R.drawable.img_marker_4)
		binding.includeUserPoiView.imgContainer.setBackgroundColor(0)
		binding.includeUserPoiView.btnRenameContainer.visibility = GONE
		binding.includeUserPoiView.btnDeleteContainer.visibility = GONE

		binding.includeUserPoiView.btnShare.setMargin(end = dp2px(requireContext(), 8F).toInt())
		binding.includeUserPoiView.btnShare.onClick {

			val name = IdentityProviderManager.getInstance().currentIdentity?.firstName ?: ""
			// The last known fix is preferred and the camera target is the fallback; the share
			// uses the current identity's first name as the default name.
			val location = getCurrentLocation(it.context)
				?: map?.gmsMap?.cameraPosition?.target!!
			onSharePoi(MSLatLng.asMS(location)!!, name, presenter.getFriendCategoryId(), null, true)
		}

		showDetailContainer(requireContext(), true)
	}

	override fun onCameraIdle() {
		// Forwards the settled camera position to the presenter; nothing happens while the map is
		// null.
		map?.cameraPosition?.let {
			this.presenter.onCameraMove(it)
		}
	}

	companion object {

		/**
		 * Argument keys; the map and POI ids are read from the parent's arguments first, while
		 * ARG_SHOW_POI is read only from this fragment's own arguments in onMapReady.
		 */
		const val ARG_MAP_ID		=	"Arguments.MapID"
		const val ARG_POI_ID		=	"Arguments.PoiID"
		const val ARG_USER_POI_ID	=	"Arguments.UserPoiID"
		const val ARG_SHOW_POI	=	"Arguments.HidePOI"

		private const val TAG = "MapFragment"
	}
}
