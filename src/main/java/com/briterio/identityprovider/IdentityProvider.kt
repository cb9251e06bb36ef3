/*
 * Base type for a sign-in provider. IdentityProviderManager builds each one through its
 * no-argument constructor and calls initialize once before use. It then reads authenticated,
 * priority and identity to find the current user. Subclasses may also add intake pages, claim deep
 * links and react to the app entering or leaving the foreground; the open members do nothing by
 * default.
 */
package com.briterio.identityprovider

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.intake.IntakeStep

/**
 * A way for the user to sign in, listed in the settings; created by IdentityProviderManager from
 * the app's identity provider names.
 */
abstract class IdentityProvider {

    /**
     * The manager only looks at a provider's identity while this is true.
     */
    abstract val authenticated: Boolean
    abstract val identity: UserIdentity?
    abstract val priority: Int
    abstract val showInSettings: Boolean
    abstract val title: String
    abstract val description: String

    /**
     * Defaults to false, so only subclasses that override it are shown as a profile.
     */
    open val showInSettingsAsProfile: Boolean = false

    /**
     * Defaults to the simple class name, so two instances of one class report the same name.
     */
    open val name: String
        get() = javaClass.simpleName

    open fun initialize(context: Context) {
    }

    /**
     * The callback receives whether signing in succeeded and an optional message.
     */
    abstract fun authenticate(activity: Activity, callback: (Boolean, String?) -> Unit)

    abstract fun unauthenticate()

    /**
     * Returns no pages by default.
     */
    open fun getIntakeSteps(context: Context): List<IntakeStep> = emptyList()

    /**
     * Returns true when this provider opened the uri.
     */
    open fun canHandleDeepLink(context: Context, uri: Uri, options: Bundle?): Boolean = false

    open fun onAppEnterForeground() {
    }

    open fun onAppLeaveForeground() {
    }
}
