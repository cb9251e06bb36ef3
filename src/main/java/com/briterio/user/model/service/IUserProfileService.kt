/*
 * Retrofit interface for per-user endpoints of one festival edition. Each method only builds a
 * Call, and the caller must enqueue or execute it. Both paths take the same festival, edition and
 * generatedId segments, so one set of three values addresses both the segment and the profile of a
 * user.
 */
package com.briterio.user.model.service

import com.briterio.user.model.provider.UserProfile
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface IUserProfileService {

    /**
     * The segment the user belongs to in this edition.
     */
    @GET("events/{festival}/editions/{edition}/users/{generatedId}/segment")
    fun getUserSegmentToken(
        @Path("festival") festival: String,
        @Path("edition") edition: String,
        @Path("generatedId") generatedId: String
    ): Call<SegmentTokenResponse>

    /**
     * The response type is Void, so only the status code reaches the callback, which is all
     * SyncUserProfileCallback logs.
     */
    @POST("events/{festival}/editions/{edition}/users/{generatedId}/profile")
    fun postUserProfile(
        @Path("festival") festival: String,
        @Path("edition") edition: String,
        @Path("generatedId") generatedId: String,
        @Body body: UserProfile
    ): Call<Void>

    /**
     * A response body without segmentToken leaves the field null instead of failing to parse.
     */
    data class SegmentTokenResponse(val segmentToken: String? = null)
}
