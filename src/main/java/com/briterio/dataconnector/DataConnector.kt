/*
 * Every callback defaults to doing nothing, so a connector overrides only the lifecycle events it
 * needs. canHandleDeepLink returns false unless overridden, so connectors ignore deep links by
 * default.
 */
package com.briterio.dataconnector

import android.content.Context
import android.net.Uri
import android.os.Bundle

/**
 * A source of edition data besides the API, named in CoreApp.dataConnectors (classes in
 * com.briterio.dataconnectors).
 */
interface DataConnector {
    fun initialize(context: Context) {}
    fun onAppLaunched() {}
    fun onAppEnterForeground() {}
    fun onAppLeaveForeground() {}
    fun requireSync() {}
    fun canHandleDeepLink(context: Context, uri: Uri, options: Bundle?): Boolean = false
}
