/*
 * Declares the Retrofit call that connects a cashless wallet by its scanned code for a festival
 * edition.
 */
package com.briterio.wallet.api

import com.briterio.wallet.api.model.WalletApiResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

internal interface BriterioCashlessApiService {

    /**
     * A null child edition or validation list leaves that query parameter out, and each query map
     * entry is sent as another parameter.
     */
    @GET("function/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/wallets/connect")
    fun addPaymentWallet(
            @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
            @Path("editionRouteIdentifier") editionRouteIdentifier: String,
            @Query("child_edition") childEditionIdentifier: String?,
            @Query("code") barcode: String,
            @Query("validation_fields[]") validationFields: List<String>?,
            @QueryMap query: HashMap<String, String> = hashMapOf()): Call<WalletApiResponse>
}
