/*
 * Retrofit endpoint that fetches one page of stage hosts for a festival edition, wrapped in
 * ApiResult. Every request carries the fixed includehistory=true query.
 */
package com.briterio.stagehosts.api

import com.briterio.base.model.api.ApiResult
import com.briterio.stagehosts.entity.StageHost

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface StageHostService {
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/stagehosts?includehistory=true")
    fun getStageHostData(
            @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
            @Path("editionRouteIdentifier") editionRouteIdentifier: String,
            @Query("child_edition") childEdition: String?,
            @Query("maxperpage") perPage: Int,
            @Query("p") page: Int?
    ): Call<ApiResult<StageHost>>
}
