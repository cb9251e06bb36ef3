/*
 * Retrofit definition of the paged request for an edition's practical pages, with history included
 * by the fixed query string.
 */
package com.briterio.practical.model.rest

import com.briterio.base.model.api.ApiResult
import com.briterio.practical.model.entity.Practical
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PracticalService {

	/**
	 * Retrofit leaves a null childEdition or page out of the URL; perPage is always sent.
	 */
	@GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/practicals?includehistory=true")
	fun getPracticalData(
		@Path("festivalRouteIdentifier") festival: String,
		@Path("editionRouteIdentifier") edition: String,
		@Query("child_edition") childEdition: String?,
		@Query("maxperpage") perPage: Int,
		@Query("p") page: Int?
	): Call<ApiResult<Practical>>
}
