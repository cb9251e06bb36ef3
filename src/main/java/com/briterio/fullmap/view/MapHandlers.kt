/*
 * Factories for the map screen's callbacks, each closing over the fragment. The category handler
 * first dismisses the sheet: through MainActivity's overlay when the fragment is in one, otherwise
 * (or when removeOverlay yields null) by emptying the given container. It then creates a user POI
 * at the camera target, converted to a Google LatLng. Nothing is created while the map or its
 * camera position is null.
 */
package com.briterio.fullmap.view

import android.location.Location
import android.view.View
import android.view.ViewGroup
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import com.briterio.base.model.service.LocationService
import com.briterio.base.tabs.MainActivity
import com.briterio.pois.model.database.entity.Category
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Keeps the device's location and moves the camera there; a missing location changes nothing.
 */
internal fun locationUpdateHandler(fragment: MapFragment) = OnSuccessListener<Location?> { location ->
    location ?: return@OnSuccessListener
    // Stored before the camera moves, so the location is kept even when map is null.
    LocationService.setLastLocation(location)
    // Centres on the fix at a fixed zoom of 17, whatever zoom was shown before.
    fragment.map?.animateCamera(MSCameraUpdate.newLatLngZoom(MSLatLng(location.latitude, location.longitude), 17f))
}

/**
 * Closes the category sheet and drops a pin of the chosen category at the camera's centre.
 */
internal fun categorySelectedHandler(fragment: MapFragment, container: ViewGroup): (Category) -> Unit = { category ->
    (fragment.activity as? MainActivity)?.removeOverlay() ?: container.removeAllViews()
    fragment.map?.cameraPosition?.target?.let { fragment.presenter.createUserPoi(category, it.asGms) }
}

/**
 * Both view arguments are ignored; every click goes to filterClicked.
 */
internal fun filterButtonHandler(view: View, fragment: MapFragment): (View) -> Unit = { fragment.filterClicked() }
