/*
 * Holds one scheduled performance record mapped by the ORM, linked to its artist and stage through
 * id columns and lazily loaded references. Start and end times are stored as ISO 8601 strings and
 * parsed on demand by getCal, which can move the resulting Calendar into a named time zone. The
 * formatting methods turn those calendars into display text using the device's 12- or 24-hour
 * setting and a resource flag that can hide end times. They add a zone label only when the zone's
 * offset differs from the device's. startMillis and endMillis fall back to 0 when a time is
 * missing or unparsable, and isNow depends on that fallback.
 */
package com.briterio.performers.model.database.entity

import android.content.Context
import android.text.TextUtils
import android.text.format.DateFormat

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.ManyToOne
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.base.LazyEntity
import co.selrania.android.orm.type.ISO8601Date

import com.briterio.base.R
import com.briterio.performers.model.database.repository.PerformanceRepository

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

@Entity(repositoryClass = PerformanceRepository::class)
class Performance : BaseEntity {

	@Column @PrimaryKey @JvmField
	var id: Int = 0

	@JvmField
	var deleted_at: String? = null

	@Column
	var external_id: String? = null

	@Column
	@JvmField
	var name: String? = null

	@Column @JvmField
	var start_time: String? = null // iso8601

	@Column @JvmField
    var end_time: String? = null // iso8601

	@Column @JvmField
    var stage_id: String? = null

	@Column @JvmField
    var artist_id: String? = null

	var modified_at: String = ""

	@Column(name = "edition_day_id") @JvmField
	var date_id: String? = null

	@ManyToOne(mappedBy = "artist_id") @Transient @JvmField
	var artist: LazyEntity<Artist>? = null

	@ManyToOne(mappedBy = "stage_id") @Transient @JvmField
	var stage: LazyEntity<Stage>? = null

	@Column
	var priority: Int = 0

	@Column
	var artist_type: String? = null

	@JvmField
	var published: Boolean = true

	@Column
	var show_in_line_up: Boolean = true

	@Column
	var show_in_schedule: Boolean = true

	@Column
	var show_in_calendar: Boolean = true

	@JvmField
	var show_in_intake: Boolean = true

	@JvmField
	var is_placeholder = false

	////////////////////////////////////////////////////////////////////////////////
	/// Methods
	////////////////////////////////////////////////////////////////////////////////

	companion object {
		var SPECIAL_ARTIST_TYPE = "special"
	}

	/**
	 * Parsed with no zone override; null when start_time is missing or cannot be parsed.
	 */
	val startTimeCal: Calendar?
		get() {
			return getCal(start_time, null)
		}

	val endTimeCal: Calendar?
		get() {
			return getCal(end_time, null)
		}

	fun getFormattedTimingInfo(context: Context): String? {
		return getFormattedTimingInfo(context, null)
	}

	fun getFormattedTimingInfo(context: Context, timeZoneId: String?): String? {
		// End times are hidden only when the resource string is exactly "true".
		val hideEndTime = context.getString(R.string.hidePerformanceEndTimes) == "true"

		// This both calculates with the device its timezone and sets the formatter to this timezone
		val cal = getCal(this.start_time, timeZoneId)
		val calEnd = getCal(this.end_time, timeZoneId)

		val start = getFormatted(context, cal)
		val end = getFormatted(context, calEnd)

		val str = context.getString(R.string.general_separator_starttime_endtime)

		// When both times are present, 24-hour output joins them with the separator directly and
		// 12-hour output puts spaces around it. With separator "-", that gives "20:00-21:00" or
		// "08:00 PM - 09:00 PM". The zone label is taken from the start calendar, and trimming
		// drops the trailing space when the label is empty.
		return if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
			// Trims spaces from back & front
			if (hideEndTime && DateFormat.is24HourFormat(context)) {
				"$start ${getFormattedTimeZone(cal)}".trim { it <= ' ' }
			} else if (DateFormat.is24HourFormat(context)) {
				"$start$str$end ${getFormattedTimeZone(cal)}".trim { it <= ' ' }
			} else if (hideEndTime) {
				"$start ${getFormattedTimeZone(cal)}".trim { it <= ' ' }
			} else {
				"$start $str $end ${getFormattedTimeZone(cal)}".trim { it <= ' ' }
			}
		} else if (!TextUtils.isEmpty(start)) {
			// With only a start time, the start is returned without any zone label.
			start
		} else {
			// Without a parsable start time the result is null, even if an end time exists.
			null
		}
	}

	fun getFormattedStartTimingInfo(context: Context, timeZoneId: String?): String? {
		// This both calculates with the device its timezone and sets the formatter to this timezone
		val cal = getCal(this.start_time, timeZoneId)
		val start = getFormatted(context, cal)

		// Unlike getFormattedTimingInfo, this joins the zone label after a space without trimming,
		// so a zone matching the device leaves a trailing space.
		return if (!TextUtils.isEmpty(start)) {
			"$start ${getFormattedTimeZone(timeZoneId)}"
		} else {
			null
		}
	}

	fun getFormattedTimeZone(timeZoneId: String?): String? {
		return getFormattedTimeZone(getCal(start_time, timeZoneId))
	}

	/**
	 * Returns null for a null string or a ParseException. setTimeZone keeps the instant and
	 * changes only the zone used for fields and formatting. An unknown zone id resolves to GMT.
	 */
	private fun getCal(iso8601: String?, timeZoneId: String?): Calendar? {
		if (iso8601 != null) {
			try {
				var cal = ISO8601Date.ISO8601.toCalendar(iso8601)
				if (timeZoneId != null) {
					cal.setTimeZone(TimeZone.getTimeZone(timeZoneId))
				}
				return cal
			} catch (e: ParseException) {
			}

		}
		return null
	}

	private fun getFormatted(context: Context, cal: Calendar?): String? {
		if (cal == null) return null

		val is24HourFormat = DateFormat.is24HourFormat(context)
		// The formatter uses the calendar's zone, so the text follows the zone chosen in getCal
		// instead of the device default.
		val dateformatter = SimpleDateFormat(if (is24HourFormat) "HH:mm" else "hh:mm a")
		dateformatter.setTimeZone(cal.getTimeZone())
		return dateformatter.format(cal.time)
	}

	private fun getFormattedTimeZone(cal: Calendar?): String? {
		if (cal == null) return null

		val systemTimeZone = TimeZone.getDefault()

		// Return no timezone if it is the same as the system's
		if (cal.getTimeZone().getOffset(cal.getTimeInMillis()) == systemTimeZone.getOffset(cal.getTimeInMillis())) return ""

		// Formats the zone's short name wrapped in parentheses, for example "(CET)".
		val timezoneFormatter = SimpleDateFormat("'('z')'")
		timezoneFormatter.setTimeZone(cal.getTimeZone())
		return timezoneFormatter.format(cal.time)
	}

	override fun getId(): String? {
		return id.toString()
	}

	/**
	 * Epoch milliseconds of start_time; 0 when it is missing or a ParseException occurs.
	 */
	val startMillis: Long
		get() {
			try {
				this.start_time?.let {
					val cal = ISO8601Date.ISO8601.toCalendar(it)
					return cal.getTimeInMillis()
				}
			} catch (e: ParseException) {
			}

			return 0
		}

	/**
	 * Works like startMillis, but any exception gives 0, not only a ParseException.
	 */
	val endMillis: Long
		get() {
			try {
				this.end_time?.let {
					val cal = ISO8601Date.ISO8601.toCalendar(it)
					return cal.getTimeInMillis()
				}
			} catch (e: Exception) {
			}

			return 0
		}

	fun isNow(): Boolean {
		val now = System.currentTimeMillis()

		// Both ends are inclusive. A missing end becomes 0, which makes isNow false for any
		// current time. A missing start with a valid end becomes 0 too, which makes isNow true at
		// every moment up to the end.
		return now in startMillis..endMillis
	}
}
