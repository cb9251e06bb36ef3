/*
 * Persists a region as a database entity handled by GeoRegionRepository, holding an optional
 * geofence, an active date window and enter/exit notification texts. shouldBeActivated combines
 * type, the publish flag, the geofence values and the date window, opened one day early, to decide
 * whether the geofence can be registered. isGeofenceEquals compares only geofence, publish, type,
 * date and topic fields, and gmsId joins type and id into one string.
 */
package com.briterio.regions.model.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ISO8601Date
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.regions.model.repository.GeoRegionRepository
import java.util.Calendar

@Entity(repositoryClass = GeoRegionRepository::class)
class GeoRegion: BaseEntity {

	companion object {
		/**
		 * These values match the once/always/never choices noted on the two frequency columns.
		 */
		const val FREQ_ALWAYS = "always"
		const val FREQ_NEVER = "never"
		const val FREQ_ONCE = "once"
	}

	/**
	 * The getter is renamed on the JVM so it does not clash with the getId() override that returns
	 * the id as a String.
	 */
	@Column
	@PrimaryKey
	@get:JvmName("getId_2")
	var id: Int? = null
		get() { return field }
		set(value) { field = value }

	@Column
	var type: String? = null

	@Column
	var name: String? = null

	@Column
	var published: Boolean = false

	@Column
	var priority: Int = 0

	//
	// onEnter Notifications
	//

	@Column
	var onEnterMsgTitle: String? = null

	@Column
	var onEnterMsgBody: String? = null

	@Column
	var onEnterMsgLink: ItemLink? = null

	@Column
	var onEnterMsgFrequency: String? = null // once/always/never

	@Column
	var hasSentEnterNotification: Boolean = false

	//
	// On exit notifications
	//

	@Column
	var onExitMsgTitle: String? = null

	@Column
	var onExitMsgBody: String? = null

	@Column
	var onExitMsgLink: ItemLink? = null

	@Column
	var onExitMsgFrequency: String? = null // once/always/never

	@Column
	var hasSentExitNotification: Boolean = false

	//
	// Time
	//

	@Column
	var startDate: String? = null

	@Column
	var endDate: String? = null

	//
	// Geofence
	//

	@Column
	var geofenceLat: Double? = null

	@Column
	var geofenceLng: Double? = null

	@Column
	var geofenceRadius: Int? = null

	// activation: can geofence be registered or not?
	@Column
	var isActivated: Boolean = false

	@Column
	var snsTopic: String? = null


	/**
	 * Returns the text "null" when id is unset, since toString on a null Int? yields that.
	 */
	override fun getId(): String {
		return id.toString()
	}

	/**
	 * Messages, frequencies, sent flags, name, priority and isActivated are not compared, so a
	 * change in notification text alone still counts as an equal geofence.
	 */
	fun isGeofenceEquals(region: GeoRegion): Boolean {
		return id == region.id
				&& geofenceLat == region.geofenceLat
				&& geofenceLng == region.geofenceLng
				&& geofenceRadius == region.geofenceRadius
				&& published == region.published
				&& type == region.type
				&& startDate == region.startDate
				&& endDate == region.endDate
				&& snsTopic == region.snsTopic
	}

	/**
	 * Uses the pre-enabled time check, so a region qualifies from one day before its startDate
	 * until its endDate.
	 */
	fun shouldBeActivated(): Boolean {
		return type == "geofence"
				&& published
				&& geofenceLat != null
				&& geofenceLng != null
				&& geofenceRadius != null
				&& isWithinTimeConstraints(true)
	}

	/**
	 * Both dates must be present and now must lie strictly between them; a missing date gives
	 * false. For example, with a startDate on the 10th and pre-enabling, start moves to the 9th at
	 * the same time of day, and Calendar handles month and year rollover.
	 */
	fun isWithinTimeConstraints(allowPreEnabling: Boolean = false): Boolean {
		// Pre-enabling moves the start one day earlier
		val start = startDate?.let { ISO8601Date.ISO8601.toCalendar(it) }?.apply {
			if (allowPreEnabling) {
				add(Calendar.DAY_OF_YEAR, -1)
			}
		}
		val end = endDate?.let { ISO8601Date.ISO8601.toCalendar(it) }
		val now = Calendar.getInstance()
		return start?.before(now) == true && end?.after(now) == true
	}

	/**
	 * Built as type, an underscore, then id: type "geofence" with id 12 gives "geofence_12", and a
	 * null id gives "geofence_null".
	 */
	val gmsId: String
		get() = "${type}_$id"

}
