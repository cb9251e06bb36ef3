/*
 * Retrofit interface declaring the paged friends request for a user and edition.
 */
package com.briterio.facebookconnect.model.api

import com.briterio.base.model.api.ApiResult
import com.briterio.facebookconnect.model.database.entity.Friend
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface IUserService {

    /**
     * When page is null, Retrofit leaves the p query parameter out of the request.
     */
    @GET("users/{id}/friends/{editionIdentifier}")
    fun getFriends(
        @Path("id") userId: Long,
        @Path("editionIdentifier") edition: String,
        @Query("maxperpage") pagesize: Int,
        @Query("p") page: Int? = null
    ): Call<ApiResult<Friend>>
}
