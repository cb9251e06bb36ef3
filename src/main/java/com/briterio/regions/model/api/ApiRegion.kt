/*
 * Carries one region as received from the API, with every field nullable or defaulted, and turns
 * it into the GeoRegion that is stored. asGeoRegion copies the fields across one by one. It then
 * takes the device's activation and notification state from a matching activated region. That way
 * refreshed API data does not reset what the device has already registered or sent.
 */
package com.briterio.regions.model.api

import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.regions.model.entity.GeoRegion

/**
 * A region as the API sends it.
 */
data class ApiRegion(
	var id: Int? = null,
	var type: String? = null,
	var name: String? = null,
	var published: Boolean? = null,
	var priority: Int = 0,
	var onEnterMsgTitle: String? = null,
	var onEnterMsgBody: String? = null,
	var onEnterMsgLink: ItemLink? = null,
	var onEnterMsgFrequency: String? = null,
	var onExitMsgTitle: String? = null,
	var onExitMsgBody: String? = null,
	var onExitMsgLink: ItemLink? = null,
	var onExitMsgFrequency: String? = null,
	var startDate: String? = null,
	var endDate: String? = null,
	var geofenceLat: Double? = null,
	var geofenceLng: Double? = null,
	var geofenceRadius: Int? = null,
	var snsTopic: String? = null
) {

	/**
	 * The region to store. An activated region with the same geofence lends it its activation and
	 * its sent flags, so a region already registered stays so.
	 */
	fun asGeoRegion(activatedRegions: List<GeoRegion>): GeoRegion {
		val region = GeoRegion()
		region.id = id
		region.type = type
		region.name = name
		// A null published flag counts as unpublished; only an explicit true sets it.
		region.published = published == true
		region.priority = priority
		region.onEnterMsgTitle = onEnterMsgTitle
		region.onEnterMsgBody = onEnterMsgBody
		region.onEnterMsgLink = onEnterMsgLink
		region.onEnterMsgFrequency = onEnterMsgFrequency
		region.onExitMsgTitle = onExitMsgTitle
		region.onExitMsgBody = onExitMsgBody
		region.onExitMsgLink = onExitMsgLink
		region.onExitMsgFrequency = onExitMsgFrequency
		region.startDate = startDate
		region.endDate = endDate
		region.geofenceLat = geofenceLat
		region.geofenceLng = geofenceLng
		region.geofenceRadius = geofenceRadius
		region.snsTopic = snsTopic

		// Matching uses isGeofenceEquals, not the id. The first match in list order wins. With no
		// match, these three flags keep whatever a new GeoRegion() starts with.
		activatedRegions.find { it.isGeofenceEquals(region) }?.let {
			region.isActivated = it.isActivated
			region.hasSentEnterNotification = it.hasSentEnterNotification
			region.hasSentExitNotification = it.hasSentExitNotification
		}
		return region
	}
}
