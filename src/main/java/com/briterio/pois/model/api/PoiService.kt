/*
 * Retrofit declares one paged request for an edition's POIs, with includehistory=true fixed in the
 * path. The route identifiers fill the path, and a null childEdition or page leaves that query
 * parameter out.
 */
package com.briterio.pois.model.api

import com.briterio.base.model.api.ApiResult
import com.briterio.pois.model.database.entity.Poi
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PoiService {

    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/pois?includehistory=true")
    fun getPois(
        @Path("festivalRouteIdentifier") festival: String,
        @Path("editionRouteIdentifier") edition: String,
        @Query("child_edition") childEdition: String?,
        @Query("maxperpage") perPage: Int,
        @Query("p") page: Int?
    ): Call<ApiResult<Poi>>
}
