/*
 * Declares the Retrofit endpoint that creates an emergency for one festival edition: the two route
 * identifiers fill the path, and the remaining arguments are sent as query parameters.
 */
package com.briterio.emergencybutton.service

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IEmergencyService {

    /**
     * Latitude and longitude are nullable; a null value is omitted from the query.
     */
    @POST("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/emergency/create")
    fun postCreateEmergency(
        @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
        @Path("editionRouteIdentifier") editionRouteIdentifier: String,
        @Query("code") validationCode: String,
        @Query("cc_device_id") crowdconnectedDeviceId: String,
        @Query("app_user_id") appUserId: String,
        @Query("latitude") latitude: String?,
        @Query("longitude") longitude: String?
    ): Call<EmergencyResponse>
}
