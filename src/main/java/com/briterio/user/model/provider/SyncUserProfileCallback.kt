/*
 * Writes one line to the logging service, fetched from ServiceProvider on every call, for each end
 * of a Retrofit call that has no response body. Retrofit sends every HTTP status to onResponse,
 * error codes included. onFailure only gets network or conversion errors, whose message may be
 * null.
 */
package com.briterio.user.model.provider

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs how the upload of the user profile ended.
 */
class SyncUserProfileCallback : Callback<Void> {

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        ServiceProvider.get(LoggingService::class.java).log(TAG, "User profile synced: HTTP ${response.code()}")
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        ServiceProvider.get(LoggingService::class.java).log(TAG, "User profile sync failed: ${t.message}")
    }

    companion object {
        private const val TAG = "UserProfileProvider"
    }
}
