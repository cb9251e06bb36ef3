/*
 * Start-up hook whose init does nothing, so calling it has no effect.
 */
package com.briterio.app

import android.app.Application

/**
 * Hook for extensions of an app flavour, run at start after the data connectors; this app has none.
 */
object AppExtensions {

    @JvmStatic
    fun init(app: Application) {
    }
}
