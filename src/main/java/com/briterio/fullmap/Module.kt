/*
 * Turns a map link into a MapSelectorFragment whose arguments carry the map id and, when the link
 * names one, a POI id or a stored shared pin id. open reads the path segments. Only a poi/add link
 * reaches sharedPin, which may write a user POI through the POI provider before the fragment is
 * built.
 */
package com.briterio.fullmap

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.fullmap.view.MapFragment
import com.briterio.fullmap.view.MapSelectorFragment
import com.briterio.pois.model.provider.PoiDataProvider
import com.google.android.gms.maps.model.LatLng

/**
 * Opens the interactive map: `interactivemap[/<map>]`, a POI on it (`interactivemap/<map>/poi/<id>`,
 * `dynamicmap/<map>/poi/<id>`), and a shared pin (`interactivemap/<map>/poi/add?category=&name=&lat=&lon=&uuid=`),
 * which is stored once per uuid and then shown.
 */
class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        // Returns null for any other host; every handled link yields a fragment, even one with no
        // arguments.
        if (uri.host != "interactivemap" && uri.host != "dynamicmap") return null
        val path = uri.pathSegments.orEmpty()
        val args = Bundle()
        // For example, "interactivemap/venue/poi/42" gives segments venue, poi and 42, so the map
        // id is "venue" and the POI id is 42. A non-numeric third segment other than "add" adds no
        // POI argument.
        path.getOrNull(0)?.let { args.putString(MapFragment.ARG_MAP_ID, it) }
        if (path.getOrNull(1) == "poi") {
            val poiId = path.getOrNull(2)
            if (poiId == "add") {
                sharedPin(context, uri)?.let { args.putString(MapFragment.ARG_USER_POI_ID, it) }
            } else {
                poiId?.toIntOrNull()?.let { args.putInt(MapFragment.ARG_POI_ID, it) }
            }
        }
        return MapSelectorFragment().apply { arguments = args }
    }

    /**
     * The id of the shared pin, stored unless this install has it already; null when the link
     * names no known category or no position.
     */
    private fun sharedPin(context: Context, uri: Uri): String? {
        val pois = DataProviders.from(context).get(PoiDataProvider::class.java)
        val uniqueId = uri.getQueryParameter("uuid")
        // Checked before category and position, so a known uuid resolves even if those parameters
        // are missing. With no uuid nothing is looked up, and every such link stores a new pin.
        uniqueId?.let { pois.findUserPoiByUniqueId(it) }?.let { return it.id }
        val category = uri.getQueryParameter("category")?.let { pois.findCategoryById(it) } ?: return null
        val lat = uri.getQueryParameter("lat")?.toDoubleOrNull() ?: return null
        val lon = uri.getQueryParameter("lon")?.toDoubleOrNull() ?: return null
        // name and uniqueId may be null here; only the category and both coordinates are required.
        return pois.storeUserPoi(category, LatLng(lat, lon), uri.getQueryParameter("name"), uniqueId).id
    }
}
