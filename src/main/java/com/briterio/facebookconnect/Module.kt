/*
 * Sets up the Facebook SDK for the app and ties its auto-initialization and automatic event
 * logging to the SDK.Facebook.Core consent, both at startup and whenever that consent changes. It
 * also calls sdkInitialize when it finds a running process whose name differs from the package
 * name. Once a UI exists, it refreshes a stored Facebook token in the background. It also supplies
 * the Facebook toggle for the settings screen and calls the module's shared preferences before
 * returning the default intake steps.
 */
package com.briterio.facebookconnect

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.Modules
import com.briterio.base.WidgetFactory
import com.briterio.base.model.provider.DataProviders
import com.briterio.consent.ConsentManager
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.intake.IntakeStep
import com.briterio.settings.SettingsItem
import com.facebook.FacebookSdk
import rx.Subscriber
import rx.schedulers.Schedulers

class Module : IModule {

    override fun onCreate(context: Context) {
        super.onCreate(context)

        // Facebook SDK initialization
        FacebookSdk.setApplicationId(CoreApp.from(context).facebookAppId)

        // Consent
        val consentManager = ConsentManager.getInstance(context)

        // Consent already given at startup turns on auto-init, full initialization and automatic
        // event logging right away.
        if (consentManager.hasSDKConsent("SDK.Facebook.Core")) {
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()
            FacebookSdk.setAutoLogAppEventsEnabled(true)
        }

        // The callback sets auto-init and logging to match each consent change, and fully
        // initializes the SDK only when consent is granted.
        consentManager.registerConsentCallback("SDK.Facebook.Core") { _, canUseSDK ->
            FacebookSdk.setAutoInitEnabled(canUseSDK)

            if (canUseSDK) {
                FacebookSdk.fullyInitialize()
            }

            FacebookSdk.setAutoLogAppEventsEnabled(canUseSDK)
        }

        // Initialize the SDK as soon as a running process is found whose name differs from the package name
        val processes = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        // The loop returns at the first process whose name is not the package name, so
        // sdkInitialize runs at most once here. If the list is null or every name matches, it is
        // not called.
        if (processes != null) {
            for (processInfo in processes) {
                if (!TextUtils.equals(processInfo.processName, context.packageName)) {
                    FacebookSdk.sdkInitialize(context)
                    return
                }
            }
        }
    }

    override fun onCreateWithUi(context: Context) {
        super.onCreateWithUi(context)

        // Update Facebook Token if necessary
        DataProviders
            .from(context)
            .get(UserManager::class.java)!!
            .apply {
                val token = this.token

                // A refresh is attempted only when a token is already stored, and it runs on the
                // io scheduler.
                if (token.exists()) {
                    refreshTokenObservable()
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Subscriber<Any>() {
                            // Refresh failures are only printed and do not reach the caller.
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }

                            override fun onCompleted() {

                            }

                            override fun onNext(o: Any) {}
                        })
                }
            }
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        // The shared preferences are fetched and the result is dropped; the intake steps are the
        // default ones.
        getModuleSharedPrefs(context)
        return super.getIntakeSteps(context)
    }

    /**
     * The Facebook toggle, among the social toggles of the settings screen.
     */
    override fun getSettingItems(context: Context): List<SettingsItem> {
        // The !! throws if the widget factory returns null for the FB_CONNECT feature toggle.
        val toggle = CoreApp.from(context).getWidget(context, Modules.FB_CONNECT, WidgetFactory.FEATURETOGGLE, null, null)!!
        return listOf(SettingsItem(100, context.getString(R.string.settings_section_social_title), toggle))
    }

    companion object {

        // SHARED PREFERENCES
        const val PREF_SEEN_INTAKE = "Intake.Seen"
    }
}
