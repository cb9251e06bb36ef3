/*
 * Retrofit interface that fetches one edition by its festival and edition route identifiers. The
 * returned Call does nothing until the caller executes or enqueues it.
 */
package com.briterio.edition.model.api

import com.briterio.edition.model.database.entity.Edition
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface EditionService {
    /**
     * The edition with its child editions; child_edition and segmentToken are left out of the URL
     * when passed as null.
     */
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}")
    fun edition(
        @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
        @Path("editionRouteIdentifier") editionRouteIdentifier: String,
        @Query("child_edition") childEdition: String?,
        @Query("segmentToken") segmentToken: String?
    ): Call<Edition>
}
