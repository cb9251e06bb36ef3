/*
 * Retrofit interface that downloads one locale's translated texts for a festival edition as a map.
 */
package com.briterio.toa.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Each method only builds a Call; no request is sent until that Call is executed or enqueued.
 */
interface TranslationOverAirApi {
    /**
     * The app's texts in one locale, by string resource name; a null value keeps the built-in text.
     */
    @GET("events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/translations/{locale}")
    fun fetchTranslations(
        @Path("festivalRouteIdentifier") festival: String,
        @Path("editionRouteIdentifier") edition: String,
        @Path("locale") locale: String
    ): Call<Map<String, String?>>
}
