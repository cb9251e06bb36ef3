/*
 * Declares the Retrofit calls that load the signed-in account's tickets for an event edition and
 * validate a scanned barcode. Both calls take the event and edition route identifiers as path
 * segments and return Call objects that the caller must execute or enqueue.
 */
package com.briterio.ticketscanner.api

import com.briterio.ticketscanner.api.model.TicketApiResponse
import com.briterio.ticketscanner.api.model.TicketListApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface BriterioTicketApiService {

    /**
     * The account's identity and tokens are sent only as headers, and a null childEdition leaves
     * child_edition out of the query, as Retrofit does for null query values.
     */
    @GET("function/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/tickets/account")
    fun fetchUserTickets(@Header("x-account-token") userToken: String,
                         @Header("x-account-access-token") accessToken: String,
                         @Header("x-account-id-token") idToken: String,
                         @Header("x-app-user-id") appUserId: String,
                         @Header("x-account-id") accountId: String,
                         @Header("x-account-email") email: String,
                         @Header("x-account-first-name") firstName: String,
                         @Header("x-account-last-name") lastName: String,
                         @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
                         @Path("editionRouteIdentifier") editionRouteIdentifier: String,
                         @Query("child_edition") childEdition: String?): Call<TicketListApiResponse>

    /**
     * Retrofit repeats validation_fields[] once per list element, so [a, b] sends
     * validation_fields[]=a&validation_fields[]=b. An empty list adds nothing, and a null codeType
     * omits code_type.
     */
    @GET("function/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/tickets/validate")
    fun validateBarcode(@Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
                        @Path("editionRouteIdentifier") editionRouteIdentifier: String,
                        @Query("code") barcode: String,
                        @Query("code_type") codeType: String?,
                        @Query("validation_fields[]") validationFields: List<String>): Call<TicketApiResponse>

}
