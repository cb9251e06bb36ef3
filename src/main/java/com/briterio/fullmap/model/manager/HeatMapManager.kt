/*
 * Fetches an edition's heat map from the API and turns its points into weighted points for the
 * maps heatmap utility. getHeatMap builds the Retrofit service from Api, fills in the festival,
 * edition and child edition for the context, and blocks on the call on the IO dispatcher.
 */
package com.briterio.fullmap.model.manager

import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProvider
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.heatmaps.WeightedLatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The edition's heat map: weighted points and the colours of the lowest and highest weight.
 */
class HeatMapManager : DataProvider() {

    class HeatMap(val points: List<Point>?, val startColor: String?, val endColor: String?) {
        class Point(val lat: Double, val lng: Double, val weight: Double?)

        /**
         * Missing points give an empty list. A point without a weight counts as 1.0, so all
         * weightless points weigh the same.
         */
        fun toWeightLatLong(): List<WeightedLatLng> =
            points.orEmpty().map { WeightedLatLng(LatLng(it.lat, it.lng), it.weight ?: 1.0) }
    }

    interface HeatMapService {
        @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/heatmap")
        fun getHeatMap(
            @Path("festivalRouteIdentifier") festival: String,
            @Path("editionRouteIdentifier") edition: String,
            @Query("child_edition") childEdition: String?
        ): Call<HeatMap>
    }

    /**
     * Null when the edition has no heat map.
     */
    suspend fun getHeatMap(): HeatMap? = withContext(Dispatchers.IO) {
        // execute runs the request on the calling thread, hence withContext(Dispatchers.IO). body
        // is null for a non-successful response, while network failures are thrown to the caller.
        Api.get(context).create(HeatMapService::class.java)
            .getHeatMap(Api.festival(context), Api.edition(context), Api.childEdition(context))
            .execute().body()
    }
}
