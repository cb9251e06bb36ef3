/*
 * Sends an emergency request to the function API and attaches the device's coordinates when a
 * high-accuracy location fix arrives in time. sendEmergency asks the fused location client for a
 * single fix and starts a main-looper timer that cancels that request. The success, failure and
 * cancel outcomes each enqueue the same Retrofit call, with or without coordinates, so the
 * emergency is sent whichever way the lookup ends. The Retrofit service is built lazily on first
 * use, and the result goes back to the caller through the handler on the main thread.
 */
package com.briterio.emergencybutton.dataprovider

import android.os.Handler
import android.os.Looper
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProvider
import com.briterio.emergencybutton.service.EmergencyResponse
import com.briterio.emergencybutton.service.IEmergencyService
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmergencyDataProvider : DataProvider() {

    /**
     * Built on first access from the app's function API URL; the !! throws if that URL is null.
     */
    private val emergencyService: IEmergencyService by lazy {
        Api.createRestAdapterBuilder(context)
            .baseUrl(CoreApp.from(context).functionApiUrl!!)
            .build()
            .create(IEmergencyService::class.java)
    }

    fun sendEmergency(validationCode: String, crowdconnectedTrackerId: String, callback: (Boolean, EmergencyResponse?) -> Unit) {
        val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        // The token ties the location request to the timer below, so a slow fix ends in the
        // canceled branch instead of holding up the emergency.
        val cancellationTokenSource = CancellationTokenSource()
        // Stop waiting for a location fix after five seconds
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            cancellationTokenSource.cancel()
        }, 5000)

        // One shared callback for all three location outcomes; a non-2xx response reports false
        // but still passes whatever body was parsed. The answer is handed on on the main thread,
        // as the screen shows it.
        val emergencyCallback = object : Callback<EmergencyResponse> {
            override fun onResponse(call: Call<EmergencyResponse>, response: Response<EmergencyResponse>) {
                handler.post { callback(response.isSuccessful, response.body()) }
            }

            override fun onFailure(call: Call<EmergencyResponse>, t: Throwable) {
                handler.post { callback(false, null) }
            }
        }

        fusedLocationClient.getCurrentLocation(
            LocationRequest.PRIORITY_HIGH_ACCURACY,
            cancellationTokenSource.token
        )
            .addOnSuccessListener {
                // A successful lookup can still deliver a null location; latitude and longitude
                // are then null, and Retrofit leaves null query values out of the URL.
                emergencyService.postCreateEmergency(
                    Api.festival(context),
                    Api.edition(context),
                    validationCode,
                    crowdconnectedTrackerId,
                    CoreApp.from(context).generatedUUID,
                    it?.latitude?.toString(),
                    it?.longitude?.toString()
                ).enqueue(emergencyCallback)
            }
            .addOnFailureListener {
                // A location error is logged and the request is still sent without coordinates, so
                // a failed lookup never blocks the emergency.
                ServiceProvider.get(CrashLoggingService::class.java).logException(it)
                emergencyService.postCreateEmergency(
                    Api.festival(context),
                    Api.edition(context),
                    validationCode,
                    crowdconnectedTrackerId,
                    CoreApp.from(context).generatedUUID,
                    null,
                    null
                ).enqueue(emergencyCallback)
            }
            .addOnCanceledListener {
                // Reached when the five-second timer cancels the lookup; nothing is logged, and
                // the request goes out without coordinates.
                emergencyService.postCreateEmergency(
                    Api.festival(context),
                    Api.edition(context),
                    validationCode,
                    crowdconnectedTrackerId,
                    CoreApp.from(context).generatedUUID,
                    null,
                    null
                ).enqueue(emergencyCallback)
            }
    }
}
