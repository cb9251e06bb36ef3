package com.briterio.playlist.model.api

import com.briterio.base.model.api.ApiResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API interface for Playlist related service.
 */
interface PlaylistService {

    /*
     * Playlist
     */

    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/playlists")
    fun getPlaylists(
        @Path("festivalRouteIdentifier") festivalRouteIdentifier: String?,
        @Path("editionRouteIdentifier") editionRouteIdentifier: String?,
        @Query("child_edition") childEdition: String?,
        @Query("p") page: Int?
    ): Call<ApiResult<ApiPlaylist>>
}
