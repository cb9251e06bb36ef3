/*
 * Stores each SDK's consent as a boolean in a private preferences file, keyed by the SDK name, and
 * tells at most one registered callback per SDK whenever that flag is updated. A single instance
 * is built lazily from the application context. On that first build, a privacy module chosen by a
 * string resource is resolved and its onCreate runs. Global updates loop over ALL_SDKS through the
 * same per-SDK path, so each SDK's callback fires. The privacy module decides whether the consent
 * banner is due, and showing it opens a "consent" URI through CoreApp.
 */
package com.briterio.consent

import android.content.Context
import android.content.SharedPreferences
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.R
import java.util.LinkedHashMap

/**
 * This class handles the GDPR user consent.
 */
@Suppress("unused")
class ConsentManager private constructor(private val context: Context) {
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE)
    /**
     * Resolved on first access, which is the onCreate call inside getInstance. It is null if
     * CoreApp finds no matching module.
     */
    private val privacyModule: IModule? by lazy {
        var gdprPolicy: String? = context.getString(R.string.gdprPolicy)
        if (gdprPolicy.isNullOrEmpty() || gdprPolicy == "null")
            gdprPolicy = null

        gdprPolicy = gdprPolicy ?: "briterio"
        // The module name is built from the lowercased policy, e.g. "Briterio" resolves to
        // "com.briterio.privacy.briterio".
        val module = "com.briterio.privacy.${gdprPolicy.lowercase()}"

        CoreApp.from(context).getModuleFeature(module, IModule::class.java)
    }

    companion object {
        // All available SDK's
        const val SDK_FIREBASE_ANALYTICS = "SDK.Firebase.Analytics"
        const val SDK_FIREBASE_CRASHLYTICS = "SDK.Firebase.Crashlytics"
        const val SDK_MOENGAGE = "SDK.MoEngage.Push"
        const val SDK_CROWDCONNECTED = "SDK.Crowdconnected.Core"
        const val SDK_TEALIUM = "SDK.Tealium.Analytics"
        const val SDK_FACEBOOK = "SDK.Facebook.Core"
        const val SDK_PERMUTIVE = "SDK.Permutive.Analytics"
        const val SDK_AWS_COGNITO = "SDK.AWS.Cognito"
        const val SDK_CM_PUSH = "SDK.CM.Push"

        val ALL_SDKS = arrayOf(
            SDK_AWS_COGNITO,
            SDK_FIREBASE_ANALYTICS,
            SDK_FIREBASE_CRASHLYTICS,
            SDK_CM_PUSH,
            SDK_CROWDCONNECTED,
            SDK_TEALIUM,
            SDK_FACEBOOK,
            SDK_MOENGAGE,
            SDK_PERMUTIVE
        )

        /**
         * Set only once, by getInstance. Later calls return this instance whatever context they
         * pass.
         */
        private var instance: ConsentManager? = null

        fun getInstance(context: Context): ConsentManager {
            if (instance == null) {
                instance =
                    ConsentManager(context.applicationContext)

                // onCreate gets the caller's context, not the application context stored in the
                // instance.
                instance?.privacyModule?.onCreate(context)
            }

            return instance!!
        }
    }

    private val consentCallbacks = LinkedHashMap<String, (SDKName: String, isGranted: Boolean) -> Unit>()

    fun hasSDKConsent(sdkName : String) : Boolean {
        // An SDK with no stored entry reads as false, so it counts as not consented until updated.
        return sharedPrefs.getBoolean(sdkName, false)
    }

    fun registerConsentCallback(sdkName: String,callback: (SDKName: String, isGranted: Boolean) -> Unit) {
        // A second registration under the same name replaces the first callback.
        consentCallbacks[sdkName] = callback
    }

    fun updateSDKConsent(sdkName : String, consent : Boolean) {
        sharedPrefs.edit().putBoolean(sdkName, consent).apply()
        // The callback fires even if the value is unchanged. Names without a callback are only
        // persisted.
        updateSDKState(sdkName, consent)
    }

    private fun updateSDKState(sdkName: String, isGranted: Boolean) {
        consentCallbacks[sdkName]?.invoke(sdkName, isGranted)
    }

    fun updateGlobalConsent(consent : Boolean)
    {
        // Only the nine names in ALL_SDKS change; other stored keys keep their values.
        ALL_SDKS.forEach {
            updateSDKConsent(it, consent)
        }
    }

    fun shouldShowConsentIntake(): Boolean {
        // Gives false when no privacy module was resolved or when it returns null for
        // "show_banner".
        return privacyModule?.getData(context, "show_banner") ?: false
    }

    fun showConsentIntake(context: Context) {
        val uri = CoreApp.from(context).uriBuilder.setPath("consent")
            .setParam("intake", "true")
            .build()
        CoreApp.from(context).open(context, uri)
    }
}
