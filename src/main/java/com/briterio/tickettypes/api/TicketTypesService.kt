/*
 * Declares the Retrofit endpoint for one page of a festival edition's ticket types, returned as an
 * unexecuted Call of ApiResult.
 */
package com.briterio.tickettypes.api

import com.briterio.base.model.api.ApiResult
import com.briterio.tickettypes.entity.TicketType
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TicketTypesService {

    /**
     * Retrofit omits null query values, so a null childEdition or page is left out of the URL.
     */
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/tickettypes?")
    fun getTicketTypes(@Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
                       @Path("editionRouteIdentifier") editionRouteIdentifier: String,
                       @Query("child_edition") childEdition: String?,
                       @Query("maxperpage") pagesize: Int,
                       @Query("p") page: Int?): Call<ApiResult<TicketType>>
}
