/*
 * Runs as a foreground service that handles reminder intents. Each start first posts a
 * minimal-importance foreground notification, then dispatches on the "type" extra to dismiss,
 * snooze, or the default alarm path. The "reminder_id" extra names the reminder and is also the
 * notification id cancelled on dismiss and snooze. Dismiss and snooze stop the service themselves.
 * The alarm path loads the reminder, then its performance from the matching edition database, and
 * passes both to ReminderNotificationTask, stopping the service on any early exit.
 */
package com.briterio.performers.model.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Reminder
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.performers.model.provider.ReminderDataProvider
import dev.b3nedikt.restring.Restring

class ReminderService : Service() {

  /**
   * Channel shared by createNotificationChannel and the foreground notification builder, so both
   * must use this same id.
   */
  private val channelID = "CROWDCONNECTED_CHANNEL"
  /**
   * Id of the service's own foreground notification, separate from the per-reminder ids cancelled
   * below.
   */
  val NOTIFICATION_ID = 235

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
    // Must run before the builder posts to channelID, because on API 26 and later a notification
    // needs an existing channel.
    createNotificationChannel()
    // Wrapped context makes string lookups use Restring's localized texts, and it is passed on so
    // the handlers resolve strings the same way.
    val localizedContext = Restring.wrapContext(this)
    // Called on every start before dispatch, so the service is in the foreground in every branch,
    // including those that stop at once.
    startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, channelID).apply {
      setContentTitle(localizedContext.getString(R.string.notification_crowdconnected_title))
      setSmallIcon(R.drawable.ico_stat_notify)
    }.build())
    // A missing or unknown "type" falls through to the alarm path.
    when (intent.getStringExtra("type")) {
      "dismiss" -> {
        onReceivedDismiss(localizedContext, intent)
      }
      "snooze" -> {
        onReceivedSnooze(localizedContext, intent)
      }
      else -> {
        onReceivedNotification(localizedContext, intent)
      }
    }
    // A non-sticky service is not recreated with a null intent after being killed, which the
    // non-null intent parameter relies on.
    return START_NOT_STICKY
  }
  /**
   * Cancels the shown notification of the reminder
   * */
  private fun onReceivedDismiss(context: Context, intent: Intent) {
    // A missing extra yields -1, and that value is still used as the notification id to cancel.
    val eventId = intent.getIntExtra("reminder_id", -1)
    ServiceProvider.get(LoggingService::class.java).log(this, "Received dismiss for reminder $eventId")
    NotificationManagerCompat.from(context).cancel(eventId)
    stopSelf()
  }
  /**
   * Cancels the shown notification and schedules the reminder again
   * */
  private fun onReceivedSnooze(context: Context, intent: Intent) {
    val eventId = intent.getIntExtra("reminder_id", -1)
    ServiceProvider.get(LoggingService::class.java).log(this, "Received snooze for reminder $eventId")
    // When no reminder matches the id, nothing is scheduled and the service still stops.
    NotificationManagerCompat.from(context).cancel(eventId)

    (DataProviders.from(context).get(ReminderDataProvider::class.java) as ReminderDataProvider)
      .run { find(eventId) }
      ?.also { (DataProviders.from(context).get(ReminderDataProvider::class.java) as ReminderDataProvider).scheduleReminder(context, it, true) }
    stopSelf()
  }
  /**
   * Standard notification
   * */
  private fun onReceivedNotification(context: Context, intent: Intent) {
    val eventId = intent.getIntExtra("reminder_id", -1)
    ServiceProvider.get(LoggingService::class.java).log(this, "Alarm received for reminder $eventId")

    // -1 marks a missing extra, so the service stops before any provider or database access.
    if(eventId == -1) { stopSelf(); return }

    // An id with no stored reminder ends the service without a notification.
    val reminder = (DataProviders.from(context).get(ReminderDataProvider::class.java) as ReminderDataProvider).run { find(eventId) } ?: run { stopSelf(); return }

    ServiceProvider.get(LoggingService::class.java).log(this, "Alarm received for performance ${reminder.performance_id}")
    // Load the performance from the database of the reminder's edition
    val child_edition = reminder.child_edition ?: Api.childEdition(context) ?: Api.edition(context)
    // The database is opened per edition and per current locale, so the same performance id is
    // looked up in that locale's data.
    val database = DatabaseStorage.getDatabase(context, child_edition, CoreApp.from(context).currentLocale)
    val performances = database.getRepository(Performance::class.java) as PerformanceRepository

    // The repository selects by string key, so the numeric performance_id is converted first. A
    // missing performance stops the service.
    val performance = performances.select(reminder.performance_id.toString()) ?: run { stopSelf(); return }
    ServiceProvider.get(LoggingService::class.java).log(this, "Alarm received for performance at ${performance.start_time!!}")

    // Unlike the early exits, this path does not call stopSelf; the service instance itself is
    // handed to the task.
    ReminderNotificationTask(performance, context, reminder, this).execute()
  }

  private fun createNotificationChannel() {
    // Notification channels exist only from API 26 (O), so older versions skip creation.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The channel is created only when absent, so repeated starts do not recreate it.
    if (manager.getNotificationChannel(channelID) == null) {
      manager.createNotificationChannel(NotificationChannel(channelID, getString(R.string.notification_crowdconnected_channel_name), NotificationManager.IMPORTANCE_MIN))
    }
  }
}
