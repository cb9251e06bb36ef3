/*
 * Keeps performance reminders in step between the reminder table and AlarmManager. Reminders are
 * created for a performance, rebuilt from favorites, or removed. Each reminder is stored as a row
 * and matched by an exact alarm whose PendingIntent targets ReminderService. Alarms are always
 * cancelled before their rows are deleted, because cancelling rebuilds the same PendingIntent from
 * the reminder's own fields. Scheduling and cancelling both go through getPendingIntent, so the
 * two intents match.
 */
package com.briterio.performers.model.provider

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Reminder
import com.briterio.performers.model.database.repository.ArtistRepository
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.performers.model.database.repository.ReminderRepository
import com.briterio.performers.model.service.ReminderService

import java.util.HashMap

class ReminderDataProvider : DBDataProvider() {

	/**
	 * Reminders are read from the database named "global" with no locale. Artists below come from
	 * the default database returned by DatabaseStorage.get.
	 */
	private val reminderRepo: ReminderRepository
		get() {
			val repo = DatabaseStorage.getDatabase(context!!, "global", null).getRepository(Reminder::class.java)
			return repo as ReminderRepository
		}

	private val artistRepository: ArtistRepository
		get() {
			val repo = DatabaseStorage.get(context!!).getRepository(Artist::class.java)
			return repo as ArtistRepository
		}

	fun find(reminderId: Int): Reminder? {
		return reminderRepo.findById(reminderId.toString())
	}

	/**
	 * Cancels every stored alarm first, then deletes all rows. This order matters: once the rows
	 * are deleted, their artist and performance ids are gone, and the matching PendingIntents can
	 * no longer be rebuilt.
	 */
	fun syncRemindersWithData() {
		val reminders = reminderRepo.findAll()
		if (reminders != null && reminders.size != 0) {
			for (reminder in reminders) {
				unscheduleReminder(context!!, reminder)
			}
		}
		reminderRepo.deleteAll()
		val editionDataProvider = DataProviders.from(context).get(EditionDataProvider::class.java)
		val favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java)
		val edition = editionDataProvider.parentEdition
		val editions: List<String?>
		// When the parent edition has children, every child with a route identifier is processed.
		// Otherwise only the current child edition from Api is processed.
		if (edition != null && edition.children != null) {
			editions = edition.children!!.mapNotNull { it.route_identifier }
		} else {
			editions = listOf(Api.childEdition(context))
		}

		for (childEdition in editions) {
			val performances = favoritesDataProvider.getFavoritePerformancesForEdition(childEdition)
			// If childEdition is null, the parent's route identifier names the database. If that
			// is also null, this edition is skipped through continue.
			val repo = DatabaseStorage.getDatabase(context!!, childEdition ?: editionDataProvider.parentEdition?.route_identifier ?: continue, CoreApp.from(context!!).currentLocale).getRepository(Performance::class.java)
			val db = repo as PerformanceRepository

			for (performance_id in performances) {
				val performance = db.select(performance_id)
				if (performance != null) {
					createReminders(performance, childEdition)
				}
			}
		}
	}

	fun createReminders(performanceId: Int) {
		val repo = DatabaseStorage.get(context!!).getRepository(Performance::class.java)
		val db = repo as PerformanceRepository
		val performance = db.select(performanceId.toString())
		if (performance != null) {
			createReminders(performance)
		}
	}

	/**
	 * Create a pending intent for each reminder to a performance and
	 * save the reminders for that performance to database
	 */
	fun createReminders(performance: Performance, childEdition: String? = Api.childEdition(context)) {
		// Clears this performance's existing reminders and alarms first, so calling this again
		// replaces them instead of duplicating them.
		removeReminders(performance)
		// A performance whose start and end times are equal gets no reminder, although its old
		// reminders have still been removed.
		if (TextUtils.equals(performance.start_time, performance.end_time)) {
			return
		}

		try {
			val reminder = Reminder()
			// A null or non-numeric artist id is stored as -1.
			reminder.artist_id = performance.artist_id?.toIntOrNull() ?: -1
			reminder.performance_id = performance.id
			reminder.child_edition = childEdition
			// A null start_time throws here; the catch below logs it, and nothing is saved.
			reminder.target_timestamp = ISO8601Date.ISO8601.toCalendar(performance.start_time!!).timeInMillis
			// Only performances that start in the future are saved and scheduled.
			if (reminder.target_timestamp > System.currentTimeMillis()) {
				reminderRepo.add(reminder)
				scheduleReminder(context!!, reminder, false)
			}
		} catch (e: Exception) {
			ServiceProvider.get(CrashLoggingService::class.java).logException(e)
		}

	}

	fun removeReminders(performanceId: Int) {
		val repo = DatabaseStorage.get(context!!).getRepository(Performance::class.java)
		val db = repo as PerformanceRepository
		val performance = db.select(performanceId.toString())
		if (performance != null) {
			removeReminders(performance)
		}
	}

	fun removeReminders(performance: Performance) {
		// The same filter map is used for the lookup and the delete, so exactly the reminders that
		// were cancelled are removed.
		val by = HashMap<String, String>()
		by.put("performance_id", performance.id.toString())
		val reminders = reminderRepo.findBy(by)
		if (reminders != null && reminders.size != 0) {
			for (reminder in reminders) {
				unscheduleReminder(context!!, reminder)
			}
		}
		reminderRepo.deleteBy(by)
	}

	fun scheduleReminder(context: Context, reminder: Reminder, isSnoozing: Boolean) {
		val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		scheduleReminder(context, alarmManager, reminder, isSnoozing)
	}

	private fun scheduleReminder(context: Context, alarmManager: AlarmManager, reminder: Reminder, isSnoozing: Boolean) {
		val pendingIntent = getPendingIntent(context, reminder)
		// With reminderTime "15", 15 × 60000 = 900000 ms is subtracted, so a 10:00 start gives a
		// 9:45 alarm.
		var notificationTimestamp = reminder.target_timestamp - remindMeBefore(context)

		// If the alarm time has already passed and this is not a snooze, no alarm is set, but the
		// saved row stays. A snooze moves forward in 300000 ms steps (5 × 60000) until the time is
		// in the future: 12 minutes late takes three steps and lands 3 minutes ahead.
		while (notificationTimestamp < System.currentTimeMillis()) {
			if (!isSnoozing) {
				ServiceProvider.get(LoggingService::class.java).log(this, "PendingIntent too late with id " + reminder.id)
				return
			}

			notificationTimestamp += REMIND_ME_BEFORE_SECONDS * 5L
		}

		ServiceProvider.get(LoggingService::class.java).log(this, "Schedule reminder with id " + reminder.id)
		// Uses a wall-clock alarm that can wake the device and may fire even while it is idle.
		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notificationTimestamp, pendingIntent)

		ServiceProvider.get(LoggingService::class.java).log(this, "Notification set at $notificationTimestamp")
	}

	private fun unscheduleReminder(context: Context, alarmManager: AlarmManager, reminder: Reminder) {
		val pendingIntent = getPendingIntent(context, reminder)
		ServiceProvider.get(LoggingService::class.java).log(this, "Cancel reminder with id " + reminder.id)
		alarmManager.cancel(pendingIntent)
	}

	private fun unscheduleReminder(context: Context, reminder: Reminder) {
		val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		unscheduleReminder(context, alarmManager, reminder)
	}

	/**
	 * Every reminder uses request code 0. Android's Intent.filterEquals compares data but not
	 * extras, so two PendingIntents differ only through the data URI, which holds the artist id
	 * and tracking.id.
	 */
	private fun getPendingIntent(context: Context, reminder: Reminder): PendingIntent {
		val intent = Intent(context, ReminderService::class.java)
		intent.data = CoreApp.from(context).uriBuilder
				.setPath("artists/" + reminder.artist_id)
				.setParam("tracking.id", reminder.performance_id.toString())
				.setParam("tracking", "reminder")
				.build()
		intent.putExtra("reminder_id", reminder.id)
		intent.putExtra("Notification.From.Reminder", true)
		intent.putExtra("Notification.Extra.ID", reminder.artist_id)

		val artist = artistRepository.findById(reminder.artist_id.toString())
		intent.putExtra("Notification.Extra.Title", artist?.name)

		ServiceProvider.get(LoggingService::class.java).log(this, "PendingIntent created with id " + reminder.id)
		// From API 26 the alarm starts a foreground service with an immutable PendingIntent. Older
		// versions use a plain service intent.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
		} else {
			PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
		}
	}

	/**
	 * Builds an activity PendingIntent for the artists/<id> page with request code 1.
	 */
	private fun getArtistDetailPendingIntent(context: Context, artistId: Int): PendingIntent {
		val app = CoreApp.from(getContext())
		val uri = app.uriBuilder.setPath("artists/$artistId").build()
		val intent = app.getIntent(context, uri)
		return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
	}

	companion object {
		/**
		 * Holds 60000, the number of milliseconds in a minute.
		 */
		private val REMIND_ME_BEFORE_SECONDS = 1000 * 60

		private fun remindMeBefore(context: Context): Int {
			// The reminderTime string resource is read as minutes and falls back to 15 when it is
			// not an integer.
			return (context.getString(R.string.reminderTime).toIntOrNull() ?: 15) * REMIND_ME_BEFORE_SECONDS
		}
	}
}
