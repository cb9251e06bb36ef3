/*
 * Decides which permission pages the intake flow shows and which permission rows appear in
 * settings. The choice rests on API level, installed modules, current grants and the "seen" flags
 * kept in this module's shared preferences. getIntakeSteps reads those flags, partly through
 * shouldShowLocationIntake. LocationIntakeFragment.setIntakeSeen writes the location flags after
 * the user allows or skips, so the page drops out on later runs.
 */
package com.briterio.permissions

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.view.LayoutInflater
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.database.entity.isIndoorLocationEnabled
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.intake.IntakeStep
import com.briterio.permissions.view.LocationIntakeFragment
import com.briterio.permissions.view.NotificationIntakeFragment
import com.briterio.permissions.view.PermissionSettingView
import com.briterio.settings.SettingsItem
import androidx.core.content.ContextCompat

class Module : IModule {
    companion object {
        /**
         * These keys are shared with the intake fragments, so renaming one makes existing installs
         * treat its page as unseen and show it again.
         */
        const val PREF_SEEN_LOCATION_INTAKE = "Intake.Seen"

        const val PREF_SEEN_LOCATION_IPS_INTAKE = "Intake.Location.IPS.Seen"

        const val PREF_SEEN_NOTIFICATION_INTAKE = "Intake.Notification.Seen"
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        val prefs = getModuleSharedPrefs(context)
        val coreApp = CoreApp.from(context)

        val showLocationPage = shouldShowLocationIntake(coreApp, prefs)
        // POST_NOTIFICATIONS is only a runtime permission from API 33, so older devices never get
        // this page; on 33+ it is a candidate while the permission is not granted.
        val showNotificationPage =
            if (Build.VERSION.SDK_INT < 33) false
            else ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PERMISSION_GRANTED

        val items = mutableListOf<IntakeStep>()

        if (showLocationPage) items += IntakeStep(
            300,
            true,
            true,
            LocationIntakeFragment::class.java,
        )

        // Both conditions must hold: a granted permission hides the page even if it was never
        // seen, and a set seen flag hides it even while the permission is still denied.
        if (showNotificationPage && !prefs.getBoolean(PREF_SEEN_NOTIFICATION_INTAKE, false)) items += IntakeStep(
            500,
            true,
            true,
            NotificationIntakeFragment::class.java,
        )

        return items
    }

    /**
     * Precedence runs georegions first, then crowdconnected; with neither module present the
     * result is always false.
     */
    private fun shouldShowLocationIntake(
        coreApp: CoreApp,
        prefs: SharedPreferences,
    ): Boolean {
        val seenLocationIntake = prefs.getBoolean(PREF_SEEN_LOCATION_INTAKE, false)

        // With georegions present, only the regular seen flag counts, even if crowdconnected is
        // also installed.
        if (coreApp.hasModule("com.briterio.georegions")) {
            return !seenLocationIntake
        }

        if (coreApp.hasModule("com.briterio.crowdconnected")) {
            val isIPSEnabled = DataProviders.from(coreApp)
                .get(EditionDataProvider::class.java)
                .parentEdition?.isIndoorLocationEnabled(coreApp) == true

            // Without indoor positioning only the regular location intake applies
            if (!isIPSEnabled || Build.VERSION.SDK_INT < 31) {
                return !seenLocationIntake
            }

            // E.g. crowdconnected present, indoor location on, API 31: the page shows until the
            // IPS flag is set, whatever the regular flag says; once it is set the method falls
            // through to false.
            if (!prefs.getBoolean(PREF_SEEN_LOCATION_IPS_INTAKE, false)) {
                return true
            }
        }

        return false
    }

    override fun getSettingItems(context: Context): List<SettingsItem> {
        val inflater = LayoutInflater.from(context)
        val systemSettingsSectionName = context.getString(R.string.settings_section_systemsettings_title)

        // Each row gets its own inflated PermissionSettingView; the first constructor argument is
        // 10, 11 or 12 and the section title is the same for all three rows.
        val notificationSetting =
            if (Build.VERSION.SDK_INT >= 33) {
                (inflater.inflate(R.layout.permissions_li_settings, null, false) as PermissionSettingView).also {
                    it.bind(PermissionSettingView.Permission.Notifications)
                }.let {
                    SettingsItem(
                        10,
                        systemSettingsSectionName,
                        it
                    )
                }
            } else null

        val iPermissionSetting =
            (inflater.inflate(R.layout.permissions_li_settings, null, false) as PermissionSettingView).also {
                it.bind(PermissionSettingView.Permission.Location)
            }.let {
                SettingsItem(
                    11,
                    systemSettingsSectionName,
                    it
                )
            }

        val hasCC = CoreApp.from(context).hasModule("com.briterio.crowdconnected")
        // Added only above Q (API 30+) and only when the crowdconnected module is installed.
        val backgroundLocationSetting =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && hasCC) {
                (inflater.inflate(R.layout.permissions_li_settings, null, false) as PermissionSettingView).also {
                    it.bind(PermissionSettingView.Permission.BackgroundLocation)
                }.let {
                    SettingsItem(
                        12,
                        systemSettingsSectionName,
                        it
                    )
                }
            } else null

        // listOfNotNull drops the rows skipped on this device and keeps the notification,
        // location, background order.
        return listOfNotNull(
            notificationSetting,
            iPermissionSetting,
            backgroundLocationSetting,
        )
    }
}
