/*
 * Declares the Retrofit call that fetches one page of push notifications for a festival and
 * edition, parsed into an ApiResult.
 */
package com.briterio.notification.api

import com.briterio.base.model.api.ApiResult
import com.briterio.notification.entity.PushNotification
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface IPushNotificationService {
    /**
     * Retrofit leaves out childEdition and page when they are null, while platform=android is
     * fixed in the path.
     */
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/notifications?platform=android")
    fun getNotifications(
        @Path("festivalRouteIdentifier") festivalRouteIdentifier:String,
        @Path("editionRouteIdentifier") editionRouteIdentifier:String,
        @Query("child_edition") childEdition:String?,
        @Query("maxperpage") pagesize:Int,
        @Query("p") page:Int?
    ) : Call<ApiResult<PushNotification>>
}
