/*
 * Declares the Retrofit endpoint that fetches one page of a festival edition's albums, with
 * history always included.
 */
package com.briterio.albums.model.api

import com.briterio.albums.model.entity.Album
import com.briterio.base.model.api.ApiResult

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AlbumService {
    /**
     * Retrofit drops null query values, so a null child edition or page sends no child_edition or
     * p parameter.
     */
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/albums?includehistory=true")
    fun getAlbums(
            @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
            @Path("editionRouteIdentifier") editionRouteIdentifier: String,
            @Query("child_edition") childEdition: String?,
            @Query("p") page: Int?
    ): Call<ApiResult<Album>>
}
