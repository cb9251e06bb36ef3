/*
 * Retrofit description of the request for an edition's dynamic map options, fetched one page at a
 * time and wrapped in ApiResult.
 */
package com.briterio.fullmap.model.api

import com.briterio.base.model.api.ApiResult
import com.briterio.fullmap.model.pojo.ApiMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MapService {

	/**
	 * includehistory=true is fixed in the path. A null childEdition leaves that query parameter
	 * out, since Retrofit skips null query values.
	 */
	@GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/maps?includehistory=true")
	fun getMapOptions(
		@Path("festivalRouteIdentifier") festival: String,
		@Path("editionRouteIdentifier") edition: String,
		@Query("child_edition") childEdition: String?,
		@Query("p") page: Int,
		@Query("maxperpage") perPage: Int
	): Call<ApiResult<ApiMap>>
}
