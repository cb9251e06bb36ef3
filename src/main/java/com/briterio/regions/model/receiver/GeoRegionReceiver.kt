/*
 * Handles geofence transition broadcasts: the event's geofence request ids are matched to stored
 * GeoRegion rows, and each region that is within its time constraints gets its enter or exit
 * message. Whether that message is shown depends on the frequency setting, and "once" deliveries
 * are recorded back through the repository. On enter the region's topic is subscribed and on exit
 * it is unsubscribed, each on its own background thread, and both transitions are sent to
 * analytics. Transitions other than enter or exit use the exit message fields but set no flag,
 * touch no topic and send no analytics.
 */
package com.briterio.regions.model.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.Html

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.AppNotificationManager
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.regions.model.entity.GeoRegion
import com.briterio.regions.model.repository.GeoRegionRepository
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

import dev.b3nedikt.restring.Restring

class GeoRegionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val regionRepo =
            DatabaseStorage.get(context)
                .getRepository(GeoRegion::class.java) as GeoRegionRepository
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        // A null event, an error or a transition of -1 stops processing; the logged code is null
        // when the event itself is null.
        if (geofencingEvent == null || geofencingEvent.hasError() || geofencingEvent.geofenceTransition == -1) {
            ServiceProvider.get(CrashLoggingService::class.java)
                .log("GeofencingEvent error: " + geofencingEvent?.errorCode)
            return
        }

        // A null triggering list becomes an empty list, so the loop below does nothing.
        val triggeringGeofences =
            geofencingEvent.triggeringGeofences?.let { geofences ->
                regionRepo.findRegionsByGmsIds(geofences.map { it.requestId })
            } ?: listOf()
        val isOnEnter = geofencingEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
        val isOnExit = geofencingEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT

        val amazonSnsManager = CoreApp.from(context).amazonSnsManager

        triggeringGeofences.forEach { region ->
            if (!region.isWithinTimeConstraints()) return@forEach

            // Every transition that is not enter, such as dwell, reads the exit settings here and
            // in the message fields below.
            val msgFrequency = when {
                isOnEnter -> region.onEnterMsgFrequency
                else -> region.onExitMsgFrequency
            }

            val msgTitle = when {
                isOnEnter -> region.onEnterMsgTitle
                else -> region.onExitMsgTitle
            }

            // A blank body becomes null, so the notification gets no body text rather than an
            // empty one.
            var msgBody: String? = when {
                isOnEnter -> region.onEnterMsgBody
                else -> region.onExitMsgBody
            }.let { s: String? ->
                if (s?.isBlank() == true) {
                    null
                } else s
            }

            val msgLink = when {
                isOnEnter -> region.onEnterMsgLink
                else -> region.onExitMsgLink
            }

            // "always" shows the message and "never" suppresses it. "once" shows it only while the
            // matching sent flag is false. Any other value, null included, shows nothing. For
            // example, "once" on the first enter shows the message and sets
            // hasSentEnterNotification, so later enters are skipped.
            if (when (msgFrequency) {
                    "always" -> true
                    "never" -> false
                    "once" -> when {
                        isOnEnter -> !region.hasSentEnterNotification
                        else -> !region.hasSentExitNotification
                    }
                    else -> false
                }
            ) {
                // Wrapping with Restring makes strings resolved by the manager go through
                // Restring.
                val mgr = AppNotificationManager(Restring.wrapContext(context))
                // The body is parsed as HTML and the link is serialized to JSON with the shared
                // Gson instance; region.id is passed as the first argument.
                mgr.showPushNotification(
                    region.id,
                    msgTitle,
                    msgBody.let { s: String? ->
                        if (s?.isBlank() == true) {
                            null
                        } else s
                    }?.let { Html.fromHtml(it) },
                    msgLink?.let { Api.getGson().toJson(it) },
                    null, "Notification.Source.Region", region.name, isOnEnter
                )

                // Dwell or other transitions leave both flags unchanged, even after a notification
                // was shown.
                if (isOnEnter) {
                    region.hasSentEnterNotification = true
                } else if (isOnExit) {
                    region.hasSentExitNotification = true
                }

                // persist the property update
                regionRepo.addOrReplace(region)
            }

            if (isOnEnter) {
                val topic = region.snsTopic
                if (topic != null) {
                    // Nothing happens when amazonSnsManager is null; the subscribe call runs off
                    // the broadcast thread.
                    Thread { amazonSnsManager?.subscribe(topic) }.start()
                }

                // A null region name is reported as an empty string.
                Analytics.getAnalytics().trackRegionOnEnter(region.id, region.name ?: "")
            } else if (isOnExit) {
                val topic = region.snsTopic
                if (topic != null) {
                    // Listing and removing run on their own thread, as the subscribe on enter does.
                    Thread {
                        // find this region's subscription
                        val subscriptionArn = amazonSnsManager?.listSubscriptions()
                            ?.firstOrNull { it.topicArn == topic }?.subscriptionArn
                        // With no matching subscription there is nothing to remove.
                        if (subscriptionArn != null) {
                            // Only the first subscription whose topicArn matches is removed.
                            amazonSnsManager?.unsubscribeSingle(subscriptionArn)
                        }
                    }.start()
                }

                Analytics.getAnalytics().trackRegionOnExit(region.id, region.name ?: "")
            }
        }
    }
}
