/*
 * Declares a Retrofit call that returns the regions of one event edition, addressed by event and
 * edition identifiers in the path.
 */
package com.briterio.regions.model.api

import com.briterio.base.model.api.ApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RegionService {

	/**
	 * Retrofit leaves null optional arguments out of the query string.
	 */
	@GET("events/{event_identifier}/editions/{edition_identifier}/regions")
	fun getRegions(
		@Path("event_identifier") festivalRouteIdentifier: String,
		@Path("edition_identifier") editionRouteIdentifier: String,
		@Query("child_edition") childEdition: String? = null,
		@Query("p") page: Int? = null
	): Call<ApiResult<ApiRegion>>

}
