/*
 * Creates each named connector by reflection from one package, initializes it with the context,
 * then publishes the list as the shared instance. Until initialize runs, getInstance returns a
 * manager with no connectors.
 */
package com.briterio.dataconnector

import android.content.Context
import com.briterio.base.CoreApp

/**
 * The data connectors the app names; blank or unknown names are skipped.
 */
class DataConnectorManager private constructor(val dataConnectors: List<DataConnector>) {

    companion object {

        private const val PACKAGE = "com.briterio.dataconnectors"

        private var instance = DataConnectorManager(emptyList())

        @JvmStatic
        fun initialize(context: Context) {
            val connectors = CoreApp.from(context).dataConnectors
                .filter { it.isNotBlank() }
                .mapNotNull {
                    try {
                        // A name like Foo loads com.briterio.dataconnectors.Foo through its
                        // no-argument constructor; a missing class or unusable constructor drops
                        // that name.
                        Class.forName("$PACKAGE.$it").getDeclaredConstructor().newInstance() as DataConnector
                    } catch (e: ReflectiveOperationException) {
                        null
                    }
                }
            // Connectors are initialized before the instance is replaced, so getInstance only
            // returns connectors that have been initialized.
            connectors.forEach { it.initialize(context) }
            instance = DataConnectorManager(connectors)
        }

        @JvmStatic
        fun getInstance(): DataConnectorManager = instance
    }
}
