/*
 * Holds the identity providers created from the app's configured names and finds the current
 * user's identity among them. initialize resolves each name to a class in PACKAGE, creates and
 * initializes the providers, and then swaps in a new manager. currentIdentity takes the signed-in
 * providers by descending priority and returns the first non-null identity. For example, a
 * signed-in provider of priority 2 without an identity is skipped in favour of one of priority 1
 * that has an identity. Login state changes travel as a broadcast kept inside the app.
 */
package com.briterio.identityprovider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.briterio.base.CoreApp
import kotlin.reflect.KClass

/**
 * The identity providers the app names (CoreApp.identityProviders, classes in
 * com.briterio.identityproviders), and the identity of the user signed in with them.
 */
class IdentityProviderManager private constructor(val identityProviders: List<IdentityProvider>) {

    /**
     * The identity from the signed-in provider of highest priority.
     */
    val currentIdentity: UserIdentity?
        get() = identityProviders
            .filter { it.authenticated }
            .sortedByDescending { it.priority }
            .firstNotNullOfOrNull { it.identity }

    companion object {

        const val ACTION_LOGIN_STATE_CHANGED = "IdentityProvider.Status.Change"
        private const val PACKAGE = "com.briterio.identityproviders"

        /**
         * Until initialize runs this holds no providers, so getInstance and get return an empty
         * manager and null, and currentIdentity is null.
         */
        private var instance = IdentityProviderManager(emptyList())

        fun initialize(context: Context) {
            // Blank names are dropped before any class lookup.
            val providers = CoreApp.from(context).identityProviders
                .filter { it.isNotBlank() }
                .mapNotNull {
                    try {
                        // Requires a no-argument constructor on a class named exactly PACKAGE plus
                        // the configured name.
                        Class.forName("$PACKAGE.$it").getDeclaredConstructor().newInstance() as IdentityProvider
                    } catch (e: ReflectiveOperationException) {
                        // A name whose class cannot be found or created is left out without any
                        // error reaching the caller.
                        null
                    }
                }
            // Providers are initialized before the instance is replaced, so getInstance keeps
            // returning the previous manager while this runs.
            providers.forEach { it.initialize(context) }
            instance = IdentityProviderManager(providers)
        }

        fun getInstance(): IdentityProviderManager = instance

        /**
         * Returns the first provider, in configured order, that is an instance of kClass,
         * subclasses included.
         */
        fun <T : IdentityProvider> get(kClass: KClass<T>): T? =
            instance.identityProviders.firstOrNull { kClass.isInstance(it) }?.let { kClass.java.cast(it) }

        /**
         * Tells the app's receivers that a user signed in or out.
         */
        fun broadcastLoginStateChanged(context: Context) {
            // setPackage restricts delivery to receivers inside this app.
            context.sendBroadcast(Intent(ACTION_LOGIN_STATE_CHANGED).setPackage(context.packageName))
        }

        fun registerLoginStateChanged(context: Context, receiver: BroadcastReceiver) {
            // RECEIVER_NOT_EXPORTED means broadcasts from other apps cannot reach this receiver.
            ContextCompat.registerReceiver(
                context, receiver, IntentFilter(ACTION_LOGIN_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }
}
