/*
 * bind stores the permission, sets the title and wires the switch. showState turns the stored
 * permission into a check of the system's current answer. It runs after bind, after each tap and
 * on regained focus, so the switch only ever mirrors the system.
 */
package com.briterio.permissions.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.briterio.permissions.R

/**
 * A row of the system settings section: a permission and whether the app has it. The app cannot
 * grant or revoke a permission itself, so its switch opens the app's page of the system settings;
 * the row shows the permission's state again when it gets the focus back.
 */
class PermissionSettingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    enum class Permission { Notifications, Location, BackgroundLocation }

    private var permission: Permission? = null

    fun bind(permission: Permission) {
        this.permission = permission
        findViewById<TextView>(R.id.txtTitle).setText(
            when (permission) {
                Permission.Notifications -> R.string.permissions_setting_notifications
                Permission.Location -> R.string.permissions_setting_location
                Permission.BackgroundLocation -> R.string.permissions_setting_background_location
            }
        )
        findViewById<SwitchCompat>(R.id.btnToggle).setOnClickListener {
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when this view's context
            // is not an Activity.
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            // A tap flips the switch, and reading the real state right away puts it back until the
            // user changes the permission in settings.
            showState()
        }
        showState()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) showState()
    }

    private fun showState() {
        // Before bind there is no permission, and the switch is left as it is.
        val permission = permission ?: return
        findViewById<SwitchCompat>(R.id.btnToggle).isChecked = when (permission) {
            // Both conditions must hold: notifications are enabled for the app, and from API 33
            // the runtime permission is granted too. Below 33, only the first counts.
            Permission.Notifications -> NotificationManagerCompat.from(context).areNotificationsEnabled() &&
                (Build.VERSION.SDK_INT < 33 || isGranted(Manifest.permission.POST_NOTIFICATIONS))
            // Only fine location counts, so an app granted just coarse location shows this switch
            // off.
            Permission.Location -> isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            // Below API 29 this is always off, since the background permission is checked only
            // from 29 on.
            Permission.BackgroundLocation -> Build.VERSION.SDK_INT >= 29 && isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
    }

    private fun isGranted(permission: String) = ContextCompat.checkSelfPermission(context, permission) == PERMISSION_GRANTED
}
