/*
 * Keeps a locally entered profile (first name, last name, email, marketing consent) in private
 * SharedPreferences and presents it as this provider's identity, with no remote sign-in.
 * initialize must run first, because it sets the application context that every preference read
 * goes through and then loads the cached identity. storeProfile writes the fields, reloads the
 * identity and broadcasts a login-state change. unauthenticate clears the profile by storing
 * nulls. An intake step is offered until setIntakeShown records that it was shown.
 */
package com.briterio.identityproviders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import com.briterio.base.CoreApp
import com.briterio.identityProvider.profile.R
import com.briterio.identityprovider.IdentityProvider
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.identityprovider.UserIdentity
import com.briterio.identityproviders.view.ProfileIntakeActivity
import com.briterio.identityproviders.view.ProfileIntakeFragment
import com.briterio.intake.IntakeStep

class ProfileIdentityProvider : IdentityProvider() {

    companion object {
        const val IDENTITY_PROVIDER = "profile"
        private const val KEY_INTAKE_SHOWN = "Intake.Shown"

        private const val KEY_FIRSTNAME = "Profile.Firstname"
        private const val KEY_LASTNAME = "Profile.Lastname"
        private const val KEY_EMAIL = "Profile.Email"
        private const val KEY_MARKETING_CONSENT = "Profile.Marketing.Consent"
    }

    private lateinit var context: Context

    /**
     * The preferences file is named after this class and is fetched on each access, so any use
     * before initialize fails on the unset context.
     */
    private val sharedPrefs: SharedPreferences get() = context.getSharedPreferences(javaClass.name, Context.MODE_PRIVATE)

    /**
     * True as soon as any one of the three profile strings is stored.
     */
    override val authenticated: Boolean get() = identity != null

    private var _identity: UserIdentity? = null
    override val identity: UserIdentity? get() = _identity

    override val priority = 30

    override val showInSettings: Boolean = false

    override val showInSettingsAsProfile: Boolean = true

    override lateinit var title: String

    override lateinit var description: String

    override fun initialize(context: Context) {
        super.initialize(context)
        this.context = context.applicationContext

        loadIdentity()
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        // A step is returned only while the shown flag is unset and the profileInIntake resource
        // is true; after setIntakeShown the list is always empty.
        if (!sharedPrefs.getBoolean(KEY_INTAKE_SHOWN, false)) {
            val res = context.resources
            if (res.getBoolean(R.bool.profileInIntake)) {
                return listOf(IntakeStep(350, true, true, ProfileIntakeFragment::class.java))
            }
        }

        return emptyList()
    }

    override fun authenticate(activity: Activity, callback: (Boolean, String?) -> Unit) {
        // Always fails with a message, so a profile can only be set through storeProfile.
        callback(false, "No authentication support")
    }

    override fun unauthenticate() {
        // With all three strings null, loadIdentity sets the identity to null, and a login-state
        // broadcast still goes out.
        storeProfile(null, null, null, false)
    }

    override fun canHandleDeepLink(context: Context, uri: Uri, options: Bundle?): Boolean {
        // A link with host "account" opens the profile screen and counts as handled; every other
        // link goes to the base implementation.
        return if (uri.host == "account") {
            context.startActivity(Intent(context, ProfileIntakeActivity::class.java))
            true
        } else {
            super.canHandleDeepLink(context, uri, options)
        }
    }

    fun storeProfile(firstName: String?, lastName: String?, email: String?, marketingConsent: Boolean) {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // loadIdentity call below already reads the new values.
        sharedPrefs.edit()
                .putString(KEY_FIRSTNAME, firstName)
                .putString(KEY_LASTNAME, lastName)
                .putString(KEY_EMAIL, email)
                .putBoolean(KEY_MARKETING_CONSENT, marketingConsent)
                .apply()
        loadIdentity()
        // Broadcast after the reload so listeners read the updated identity.
        IdentityProviderManager.broadcastLoginStateChanged(context)
    }

    private fun loadIdentity() {
        val firstName = sharedPrefs.getString(KEY_FIRSTNAME, null)
        val lastName = sharedPrefs.getString(KEY_LASTNAME, null)
        val email = sharedPrefs.getString(KEY_EMAIL, null)
        val marketingConsent = sharedPrefs.getBoolean(KEY_MARKETING_CONSENT, false)

        // One non-null string is enough: with only an email stored, the identity has null names.
        // Marketing consent alone never creates an identity.
        _identity = if (firstName != null || lastName != null || email != null) {
            // Some profile data is stored
            val uuid = CoreApp.from(context).generatedUUID

            UserIdentity(IDENTITY_PROVIDER, uuid, firstName = firstName, lastName = lastName,
                email = email, emailMarketingOptIn = marketingConsent)
        } else {
            null
        }
    }

    /**
     * Nothing in this class resets the flag, not even unauthenticate.
     */
    fun setIntakeShown() {
        sharedPrefs.edit()
                .putBoolean(KEY_INTAKE_SHOWN, true)
                .apply()
    }
}
