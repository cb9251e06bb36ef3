package com.briterio.settings

import android.view.View

/**
 * A row of the settings screen, placed by section and order.
 */
data class SettingsItem(val order: Int, val section: String, val view: View)
