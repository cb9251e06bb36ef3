/*
 * Declares the Retrofit endpoint that fetches one page of cards for an edition of an event;
 * Retrofit leaves null childEdition, segments or page arguments out of the query.
 */
package com.briterio.cards.model.api

import com.briterio.base.model.api.ApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CardsService {
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/cards")
    fun getCards(
        @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
        @Path("editionRouteIdentifier") editionRouteIdentifier: String,
        @Query("child_edition") childEdition: String?,
        @Query("segments") segmentToken: String?,
        @Query("maxperpage") pagesize: Int,
        @Query("p") page: Int?
    ): Call<ApiResult<ApiCard>>
}
