/*
 * Keeps the stored geo regions in line with the server and mirrors them into device geofences and
 * SNS topic subscriptions. onCreate must run first, because it sets the service, repository and
 * location clients that the other methods use. sync refreshes the background schedule and pages
 * every region from the API into a list. In onCompleted it stores the published regions, then
 * passes the set that was active before the sync and the new set to updateActivatedRegions. That
 * method removes geofences for regions that are gone and adds geofences for new ones. It also
 * subscribes or unsubscribes SNS topics by comparing the current location with each previously
 * active region's circle.
 */
package com.briterio.regions.model.provider

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import co.selrania.android.mssns.clients.IAmazonSnsManager
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.regions.model.api.ApiRegion
import com.briterio.regions.model.api.RegionService
import com.briterio.regions.model.entity.GeoRegion
import com.briterio.regions.model.receiver.GeoRegionReceiver
import com.briterio.regions.model.repository.GeoRegionRepository
import com.briterio.regions.model.worker.PeriodicSyncRegionsWorker
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import java.util.Calendar
import java.util.concurrent.TimeUnit

class RegionDataProvider : DBDataProvider() {

    /**
     * These four fields are set only in onCreate, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var regionService : RegionService
    private lateinit var regionRepo : GeoRegionRepository
    private lateinit var geofencingClient : GeofencingClient
    private lateinit var locationProvider: FusedLocationProviderClient

    /**
     * The same tag is used to cancel the periodic work and to label it, so each setupPeriodicSync
     * call replaces the earlier job instead of adding another.
     */
    private val tagRegions = "sync_georegions"

    override fun onCreate(context : Context)
    {
        super.onCreate(context)
        regionService = Api.get(context).create(RegionService::class.java)
        // The cast throws ClassCastException if the repository registered for GeoRegion is of
        // another type.
        regionRepo = getRepository(GeoRegion::class.java) as GeoRegionRepository
        geofencingClient = LocationServices.getGeofencingClient(context)
        locationProvider = LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Returns false only when an exception reaches the catch block below; otherwise it returns
     * true, whether or not any region was stored.
     */
    fun sync () : Boolean
    {
        // This runs before the fetch, so the background schedule is refreshed, or left cancelled,
        // even when the fetch later fails.
        setupPeriodicSync ()

        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)

        // The snapshot is taken before onCompleted deletes or replaces any rows. This way both
        // asGeoRegion and the diff in updateActivatedRegions see the activation state from before
        // this sync.
        val activatedRegions = regionRepo.activatedRegions

        try
        {
            val apiRegions = ArrayList<ApiRegion>()

            object : PagedCall<ApiRegion>() {

                override fun onCall(page: Int) : Call<ApiResult<ApiRegion>>
                {
                    return regionService.getRegions(festival, edition, childEdition, page)
                }

                // Adds each region to apiRegions once, using ApiRegion's equals to spot repeats.
                // It returns true for a region already in the list and false for a new one.
                override fun onReceivedObject(region: ApiRegion, latestLocalChangeDate : Calendar?) : Boolean
                {
                    var alreadyReceived = false
                    if (apiRegions.contains(region)) {
                        alreadyReceived = true
                    } else {
                        apiRegions.add(region)
                    }

                    return alreadyReceived
                }

                override fun onFailure(page: Int, ex: Exception) {
                    super.onFailure(page, ex)
                    ServiceProvider.get<CrashLoggingService>().logException(ex)
                    // If onCompleted still runs after a failure, it finds an empty list. Nothing
                    // is stored, and every previously active region counts as gone in
                    // updateActivatedRegions.
                    apiRegions.clear()
                }

                override fun onCompleted() {
                    super.onCompleted()

                    regionRepo.deleteInactiveRegions()

                    // Only regions whose published flag is exactly true pass this filter; both
                    // false and null are dropped.
                    val apiGeoRegions = apiRegions
                            .filter { it.published == true }
                            .map { it.asGeoRegion(activatedRegions) }
                    for (region in apiGeoRegions) {
                        regionRepo.addOrReplace(region)
                    }

                    updateActivatedRegions(activatedRegions, apiGeoRegions)
                }
            }
            .start(context, ApiRegion::class.java, "regions")
        }
        catch (ex: Exception) {
            ServiceProvider.get<CrashLoggingService>().logException(ex)
            return false
        }

        return true
    }

    private fun setupPeriodicSync ()
    {
        // The work runs only while a network connection exists and the battery is not low.
        val workConstraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

        val workManager = WorkManager.getInstance(context)
        // Because the work is cancelled first, no periodic sync stays scheduled if the module
        // check or either permission check below fails.
        workManager.cancelAllWorkByTag(tagRegions)

        if (!CoreApp.from(context).hasModule("com.briterio.georegions"))
            return

        val backgroundLocationGranted =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)
            } else {
                // Below Android Q background access comes with the foreground location permission.
                true
            }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED ||
            !backgroundLocationGranted)
            return

        // The period is 18 hours with a 6-hour flex window, so each run falls in the last 6 hours
        // of its period, roughly between hour 12 and hour 18. The first run also waits out the
        // 6-hour initial delay.
        val workRequest = PeriodicWorkRequestBuilder<PeriodicSyncRegionsWorker>(18, TimeUnit.HOURS, 6, TimeUnit.HOURS)
                .setConstraints(workConstraints)
                .setInitialDelay(6, TimeUnit.HOURS)
                .addTag(tagRegions)
                .build()

        workManager.enqueue(workRequest)
    }

    private fun updateActivatedRegions (
        activatedRegions: List<GeoRegion>,
        apiGeoRegions: List<GeoRegion>) {

        // These are the same module and permission checks as in setupPeriodicSync; if any fails,
        // nothing is removed, added or subscribed.
        if (!CoreApp.from(context).hasModule("com.briterio.georegions"))
            return

        val backgroundLocationGranted =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)
            } else {
                true
            }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED ||
            !backgroundLocationGranted)
            return

        // These are the regions that were active but have no geofence-equal match in the new list.
        // Example: if A and B are active and the API returns A and C, then B is deactivated, and C
        // is activated if shouldBeActivated returns true for it.
        val regionsToDeactivate = activatedRegions.filter {
            apiGeoRegions.find { api -> api.isGeofenceEquals(it) } == null
        }
        val snsManager : IAmazonSnsManager? = CoreApp.from(context).amazonSnsManager
        // The subscriptions are listed once on the calling thread, before any removal, and the
        // success listener below reuses this list. With no SNS manager the list is empty, so
        // nothing is unsubscribed there.
        val subscribedSnsTopics = snsManager?.listSubscriptions() ?: listOf()

        if (regionsToDeactivate.isNotEmpty()) {
            geofencingClient.removeGeofences(regionsToDeactivate.map { it.gmsId })
                    .addOnSuccessListener {
                        // The stored flag is cleared only after Play services confirms the
                        // removal. On failure the regions stay marked as activated, so a later
                        // call finds them again.
                        regionRepo.setActivated(regionsToDeactivate, false)

                        // Cancel SNS topic if needed
                        regionsToDeactivate.forEach {
                            val subscription = subscribedSnsTopics.find { loop -> loop.topicArn == it.snsTopic }
                            if (subscription != null)
                                CoroutineScope(Dispatchers.IO).launch {
                                    snsManager?.unsubscribeSingle(subscription.subscriptionArn)
                                }
                        }
                    }

                    .addOnFailureListener {
                        // Update failed.
                    }
        }

        // Regions that already have a matching active geofence are skipped, so repeated calls do
        // not add them twice.
        val regionsToActivate =  apiGeoRegions
                .filter { it.shouldBeActivated() }
                .filter { activatedRegions.find { saved -> saved.isGeofenceEquals(it) } == null }

        val geofenceList = ArrayList<Geofence>()
        regionsToActivate.forEach {
            // Example: an end date two hours ahead gives a duration of 7,200,000 ms, and a missing
            // end date gives NEVER_EXPIRE.
            val endTime = it.endDate?.let { endDate -> ISO8601Date.ISO8601.toCalendar(endDate).timeInMillis }

            val duration = if (endTime != null) {
                endTime - System.currentTimeMillis()
            } else {
                Geofence.NEVER_EXPIRE
            }

            // geofenceLat, geofenceLng and geofenceRadius must be non-null for every region here.
            // A null value throws NullPointerException and stops the rest of the update.
            geofenceList.add(Geofence.Builder()
                    .setRequestId(it.gmsId)
                    .setCircularRegion(it.geofenceLat!!, it.geofenceLng!!, it.geofenceRadius!!.toFloat())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setExpirationDuration(duration)
                    .build())
        }

        // From Android 12 a PendingIntent must declare its mutability. It is made mutable so
        // location services can add the geofence event data to the broadcast Intent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The fixed request code 0 together with FLAG_UPDATE_CURRENT means every call reuses one
        // PendingIntent aimed at GeoRegionReceiver.
        val geofencePendingIntent = PendingIntent.getBroadcast(context, 0,
                Intent(context, GeoRegionReceiver::class.java),
                flags)

        if (regionsToActivate.isNotEmpty()) {
            val request = GeofencingRequest.Builder().apply {
                // This fires an enter event at once for any geofence the device is already inside
                // when it is added.
                setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                addGeofences(geofenceList)
            }
                    .build()
            geofencingClient.addGeofences(request, geofencePendingIntent)
                    .addOnSuccessListener {
                        regionRepo.setActivated(regionsToActivate, true)
                    }

                    .addOnFailureListener {
                        // Update failed.
                    }
        }

        // This runs without waiting for the geofence add or remove tasks to finish, and it only
        // visits activatedRegions, the list passed in, not the regions activated above.
        snsManager?.let { snsManager ->
            locationProvider.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, CancellationTokenSource().token)
                    .addOnSuccessListener {
                        location ->
                        if (location == null)
                            return@addOnSuccessListener

                        activatedRegions.forEach {

                            val region = Location("")
                            region.latitude = it.geofenceLat!!
                            region.longitude = it.geofenceLng!!
                            // The distance is in meters and is compared with the region radius.
                            // Example: with a radius of 500, a distance of 320 leads to a
                            // subscribe, while 800 leads to an unsubscribe.
                            val distanceMeters = location.distanceTo(region)

                            // Check if this topic should be subscribed to.
                            if (distanceMeters <= it.geofenceRadius!!) {
                                // A region without a topic is skipped; return@forEach moves on to
                                // the next region like continue.
                                val topic = it.snsTopic ?: return@forEach

                                CoroutineScope(Dispatchers.IO).launch {
                                    // Subscriptions are listed again inside the coroutine, so a
                                    // topic that is already subscribed is not subscribed a second
                                    // time.
                                    val subscriptions = snsManager.listSubscriptions()
                                    val subscription = subscriptions.find { subscription -> subscription.topicArn == topic }

                                    if (subscription == null)
                                    {
                                        snsManager.subscribe(topic)
                                    }
                                }
                            }

                            // If outside region and subscribed to this topic, unsubscribe.
                            else
                            {
                                val topic = it.snsTopic ?: return@forEach

                                // Like the subscribe branch, this listSubscriptions call runs on
                                // Dispatchers.IO.
                                CoroutineScope(Dispatchers.IO).launch {
                                    val subscriptions = snsManager.listSubscriptions()
                                    val subscription = subscriptions.find { subscription -> subscription.topicArn == topic }
                                    val subscriptionArn = subscription?.subscriptionArn
                                    if (subscriptionArn != null)
                                    {
                                        snsManager.unsubscribeSingle(subscriptionArn)
                                    }
                                }
                            }
                        }
                    }

                    .addOnFailureListener {
                        // Location update failed.
                    }
        }
    }

    /**
     * Updates the registered geofences with their active/inactive state
     *
     * This should be called on system boot, as the geofences are lost when the device is rebooted
     */
    fun registerGeofencesAfterReboot ()
    {
        val activatedRegions = regionRepo.activatedRegions
        // Passing an empty previous list means nothing is removed and every stored activated
        // region that passes shouldBeActivated is added again. The SNS location loop then has no
        // regions to visit.
        updateActivatedRegions (listOf(), activatedRegions)
    }

    fun deleteAll ()
    {
        // This method touches only the repository.
        regionRepo.deleteAll()
    }
}
