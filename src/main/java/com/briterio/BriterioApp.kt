/*
 * Application class that wires the app together at startup, routes links and keeps local data in
 * step with the server. `onCreate` builds the analytics environment, picks the stored edition,
 * registers consent callbacks and services, then initialises identity providers, data connectors
 * and every build-time module. The lifecycle hooks (`onCreateWithUi`, `onAppEnterForeground`,
 * `onAppLeaveForeground`) fan the same event out to data connectors, identity providers and
 * modules in a fixed order. `refresh` starts a background sync chain: user segment token, edition,
 * then `syncData`, which starts one worker per data area. `open` and `getIntent` try the base
 * module, each enabled module, data connectors and identity providers in turn until one accepts a
 * Uri.
 */
package com.briterio

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView

import co.selrania.android.analytics.AnalyticsLogger
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.DefaultLoggingService
import co.selrania.android.serviceprovider.core.logging.ListLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.serviceprovider.firebase.crashlytics.FirebaseCrashlyticsService
import co.selrania.dexter.Dexter

import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.app.AppExtensions
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.INavigationManager
import com.briterio.base.Modules
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalyticsEnvironment
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.ApiMetadataDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.navigation.TemplateStorage
import com.briterio.base.tabs.MainActivity
import com.briterio.base.util.UriUtils
import com.briterio.base.view.CoreActivity
import com.briterio.cards.model.api.ApiCard
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.consent.ConsentManager
import com.briterio.dataconnector.DataConnectorManager
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.regions.model.provider.RegionDataProvider
import com.briterio.sponsors.model.provider.SponsorsDataProvider
import com.briterio.stagehosts.provider.StageHostDataProvider
import com.briterio.tickettypes.provider.TicketTypesDataProvider
import com.briterio.toa.TranslationsOverAirService
import com.briterio.user.model.provider.UserProfileProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import dev.b3nedikt.restring.Restring

import dexternetwork.DexterOkHttp3Adapter

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException

/**
 * Single application object; the module, data connector and identity provider lists it iterates
 * all come from build-time `BuildConfig` arrays, so the set of participants is fixed per build.
 */
@SuppressLint("Registered")
class BriterioApp : CoreApp() {

    /**
     * Holds the key name that matches the preferences file and entry written by `generatedUUID`.
     */
    companion object {

        const val KEY_UUID = "BriterioUUID"
    }

    /**
     * Order matters here: analytics, edition selection and the user id are set before
     * `super.onCreate()`, and the Restring-wrapped context is created before any module receives
     * it.
     */
    override fun onCreate() {

        // The environment is registered right away so the `Analytics.getAnalyticsEnvironment()`
        // calls below read and fill this same object.
        BriterioAnalyticsEnvironment(this, false)
            .apply {
                appVersion = "1.2.0"
            }
            .also {
                Analytics.setAnalyticsEnvironment(it)
            }

        // Select the stored edition in the database
        val editionDataProvider = DataProviders.from(this).get(EditionDataProvider::class.java)
        // Only an edition that was stored on an earlier run is selected; on a first launch
        // `DatabaseStorage.select` is skipped and the fallback below applies.
        if (editionDataProvider.hasSelectedEdition()) {
            editionDataProvider.edition?.let { edition ->
                DatabaseStorage.select(edition, this.currentLocale)

                // A null route identifier is stored as an empty string, which the emptiness check
                // below then replaces with the resource value.
                Analytics.getAnalyticsEnvironment().selectedEditionRouteIdentifier = edition.route_identifier ?: ""
            }
        }

        // Fallback when no edition is stored or it had no route identifier: the edition route
        // identifier from the app resources is used instead.
        if (TextUtils.isEmpty(Analytics.getAnalyticsEnvironment().selectedEditionRouteIdentifier)) {
            Analytics.getAnalyticsEnvironment().selectedEditionRouteIdentifier = getString(R.string.editionRouteIdentifier)
        }

        // `generatedUUID` creates and persists an id on first access, so this call and the
        // template variable below receive the same value.
        Analytics.getAnalyticsEnvironment().appUserId = generatedUUID

        // Registers the now fully populated environment again, after its edition and user id
        // fields were filled.
        Analytics.setAnalyticsEnvironment(Analytics.getAnalyticsEnvironment())

        // Runs the base class startup only after the analytics environment carries the edition and
        // user id.
        super.onCreate()

        // Makes the user id available as a template variable, which `open` later substitutes into
        // Uris through `updateUri`.
        TemplateStorage.sharedInstance(this)
                .addTemplateVariable("app_user_id", generatedUUID)

        //<editor-fold desc="Consent management platform SDK">
        registerConsentCallbacks()
        //</editor-fold>

        //<editor-fold desc="Service Provider">
        ServiceProvider.register(CrashLoggingService::class.java, FirebaseCrashlyticsService(this))
        // The crash service is registered and started before the custom keys are written to it in
        // `setCrashlyticsCustomKeys`.
        ServiceProvider.get(CrashLoggingService::class.java).start()

        setCrashlyticsCustomKeys()

        // A list-based logging service with one default logger; the sync code below logs through
        // `ServiceProvider.get(LoggingService::class.java)`, so this registration must come before
        // `refresh` runs.
        ListLoggingService()
            .apply {
                add(DefaultLoggingService(false))
            }
            .also {
                ServiceProvider.register(LoggingService::class.java, it)
            }
        //</editor-fold>

        //<editor-fold desc="Restring">
        val context = Restring.wrapContext(this)
        //</editor-fold>

        //<editor-fold desc="Modules">

        try {
            // Create a WebView up front; failures are ignored
            WebView(this)
        } catch (e: RuntimeException) {
            // Ignore
        }

        // Identity providers
        IdentityProviderManager.initialize(context)

        // Data connectors
        DataConnectorManager.initialize(context)
        // Each data connector is told about the launch right after the manager is initialised and
        // before modules and the card config load.
        for (dataConnector in DataConnectorManager.getInstance().dataConnectors) {
            dataConnector.onAppLaunched()
        }

        // Receives the application itself, not the Restring-wrapped context used by the managers
        // around it.
        AppExtensions.init(this)

        // Load card config after all data connectors are initialized
        DataProviders.from(this).get(CardDataProvider::class.java).loadConfig()

        // Initialize all Briterio modules
        if (BuildConfig.AVAILABLE_MODULES.contains("com.briterio.facebookconnect")) {
            // The Facebook connect module is created first and gets the plain application context;
            // the loop below skips it so its `onCreate` runs only once.
            getModuleFeature("com.briterio.facebookconnect", IModule::class.java)?.onCreate(this)
        }
        // Unlike `onCreateWithUi` and `open`, this loop does not check `Modules.moduleIsDisabled`,
        // so every module in the build gets `onCreate`.
        for (moduleIdentifier in BuildConfig.AVAILABLE_MODULES) {
            if ("com.briterio.facebookconnect" == moduleIdentifier) {
                continue
            }
            // A module without an `IModule` feature yields null here and is passed over.
            getModuleFeature(moduleIdentifier, IModule::class.java)?.onCreate(context)
        }
        //</editor-fold>

        Picasso.setSingletonInstance(Picasso.Builder(this)
                .downloader(OkHttp3Downloader(Api.getOkHttpClient(this)))
                .build())
    }

    /**
     * Each callback fires when the consent state of the named SDK changes; the two calls at the
     * end then push the consent state at registration time into Firebase.
     */
    private fun registerConsentCallbacks() {
        val consentManager = ConsentManager.getInstance(this)
        // Consent on or off maps straight to Firebase Analytics collection.
        consentManager.registerConsentCallback("SDK.Firebase.Analytics") { _, enabled -> FirebaseAnalytics.getInstance(this@BriterioApp).setAnalyticsCollectionEnabled(enabled) }
        consentManager.registerConsentCallback("SDK.Firebase.Crashlytics") { _, enabled -> FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled) }
        // Push is only initialised on consent; withdrawing consent does not undo an earlier
        // initialisation here.
        consentManager.registerConsentCallback("SDK.CM.Push") { _, enabled -> if (enabled) this@BriterioApp.initCMPushSDK(false) }

        // Trackers are initialised only when consent is granted; the logger passed in is created
        // disabled.
        consentManager.registerConsentCallback("SDK.Permutive.Analytics") { _, enabled ->
            if (enabled) {
                Analytics.getAnalyticsEnvironment().initializeTrackers(this@BriterioApp, false, AnalyticsLogger().apply { setEnabled(false) })
            }
        }
        // This callback ignores the enabled flag and initialises the trackers on any consent
        // change for this key.
        consentManager.registerConsentCallback("SDK.Tealium.Analytics") { _, _ -> Analytics.getAnalyticsEnvironment().initializeTrackers(this@BriterioApp, false, AnalyticsLogger().apply { setEnabled(false) }) }

        // Apply the current consent state
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(consentManager.hasSDKConsent("SDK.Firebase.Analytics"))
        // Together with the Analytics call above, applies the stored consent at startup, since the
        // callbacks only react to later changes.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(consentManager.hasSDKConsent("SDK.Firebase.Crashlytics"))
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, which returns the last
     * battery intent without subscribing. Example: level 45 and scale 100 give 45; level 3 and
     * scale 4 give 75.
     */
    override val batteryLevel: Int get() {
        val batteryIntent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))!!
        val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // A missing extra comes back as -1; the result is then -1, which callers treat as
        // "unknown".
        if(level == -1 || scale == -1) {
            return -1
        }

        // The float division keeps fractions before scaling to percent, and `toInt()` truncates,
        // so 0.999 becomes 99 rather than 100.
        return ((level.toFloat() / scale.toFloat()) * 100.0f).toInt()
    }

    /**
     * Called after `onCreate` once UI is available; it records the launch, then forwards the event
     * to each enabled module.
     */
    override fun onCreateWithUi() {
        super.onCreateWithUi()

        // `batteryLevel` is already an integer, so rounding leaves it unchanged; a -1 result skips
        // the launch event entirely.
        val batteryPct = Math.round(batteryLevel.toFloat())
        if (batteryPct >= 0) {
            Analytics.getAnalytics().trackAppLaunch("1.2.0", batteryPct)
        }

        // Call all modules onCreateWithUi
        for (moduleIdentifier in BuildConfig.AVAILABLE_MODULES) {
            // Disabled modules get no UI callback, while `onCreate` above reached them all.
            if (Modules.moduleIsDisabled(moduleIdentifier)) {
                continue
            }

            // Passes the application itself, not the Restring-wrapped context that `onCreate`
            // handed to most modules.
            getModuleFeature(moduleIdentifier, IModule::class.java)?.onCreateWithUi(this)
        }
    }

    /**
     * Foreground order: a full refresh first, then data connectors, identity providers and
     * modules, and the analytics event last.
     */
    override fun onAppEnterForeground() {
        super.onAppEnterForeground()

        // `true` becomes `ignoreCache` for the card sync inside `syncData`, so a foreground always
        // asks for fresh cards.
        refresh(true)

        //<editor-fold desc="Data connector">
        val dataConnectorManager = DataConnectorManager.getInstance()
        // Each data connector from the manager set up in `onCreate` is notified; `getInstance()`
        // depends on `initialize` having run there.
        for (dataConnector in dataConnectorManager.dataConnectors) {
            dataConnector.onAppEnterForeground()
        }
        //</editor-fold>

        //<editor-fold desc="Login">
        val identityProviderManager = IdentityProviderManager.getInstance()
        for (identityProvider in identityProviderManager.identityProviders) {
            identityProvider.onAppEnterForeground()
        }
        //</editor-fold>

        // Call all modules onAppEnterForeground
        for (moduleIdentifier in BuildConfig.AVAILABLE_MODULES) {
            // No disabled-module check here, so every module with an `IModule` feature is
            // notified.
            getModuleFeature(moduleIdentifier, IModule::class.java)?.onAppEnterForeground(this)
        }

        // Analytics
        Analytics.getAnalytics().trackAppForeground("1.2.0", batteryLevel)
    }

    /**
     * Mirrors `onAppEnterForeground`: data connectors, identity providers and modules in the same
     * order, then analytics and profile sync.
     */
    override fun onAppLeaveForeground() {
        super.onAppLeaveForeground()

        //<editor-fold desc="Data connector">
        val dataConnectorManager = DataConnectorManager.getInstance()
        for (dataConnector in dataConnectorManager.dataConnectors) {
            dataConnector.onAppLeaveForeground()
        }
        //</editor-fold>

        //<editor-fold desc="Login">
        val identityProviderManager = IdentityProviderManager.getInstance()
        for (identityProvider in identityProviderManager.identityProviders) {
            identityProvider.onAppLeaveForeground()
        }
        //</editor-fold>

        // Call all modules onAppLeaveForeground
        for (moduleIdentifier in BuildConfig.AVAILABLE_MODULES) {
            getModuleFeature(moduleIdentifier, IModule::class.java)?.onAppLeaveForeground(this)
        }

        // Analytics
        Analytics.getAnalytics().trackAppBackground("1.2.0", batteryLevel)
        // The environment gets its own leave-foreground hook after the background event is
        // tracked.
        Analytics.getAnalyticsEnvironment().onAppLeaveForeground()
        // The user profile is synced each time the app goes to the background.
        DataProviders.from(this).get(UserProfileProvider::class.java).syncUserProfile()
    }

    override val snsApp: String get() = getString(R.string.gcmApplication)

    override val snsSenderId: String? get() = "YOUR_GCM_SENDER_ID"

    override val snsIdentityPoolID: String get() = getString(R.string.sns_identity_pool_id)

    /**
     * If the app is a beatswitch one
     * @return True if app is a beatswitch one, false otherwise
     */
    override val isBeatswitchApp: Boolean get() {
        // The owner string from resources is lowercased with the device locale before the exact
        // comparison, so any casing of the name in resources matches.
        return TextUtils.equals(getString(R.string.dataOwner).toLowerCase(Locale.getDefault()), "beatswitch")
    }

    override val isDebuggable: Boolean get() = false

    /**
     * Starts the sync chain; only the logging, optional push registration and favourites load run
     * on the calling thread, and everything else runs on an IO coroutine.
     */
    override fun refresh(update: Boolean) {
        ServiceProvider.get(LoggingService::class.java).log("sync start")

        val editionDataProvider = DataProviders.from(this).get(EditionDataProvider::class.java)

        // Push registration is attempted only when the manager object exists.
        if (amazonSnsManager != null) {
            registerPns()
        }

        // Sync User segment token
        CoroutineScope(Dispatchers.IO).launch {
            // The segment token sync comes first; when it reports a first sync, the card
            // modification date is cleared so the card sync below fetches cards from scratch
            // rather than only changes.
            val isFirstSync = DataProviders.from(this@BriterioApp).get(UserProfileProvider::class.java).syncUserSegmentToken()
            if (isFirstSync) {
                // Delete last modification date for card
                DataProviders.from(this@BriterioApp).get(ApiMetadataDataProvider::class.java).clearModificationDate(ApiCard::class.java.name)
            }

            ServiceProvider.get(LoggingService::class.java).log("syncing edition")

            // The edition sync runs to completion inside the coroutine before `syncData` reads
            // `hasSelectedEdition()`.
            editionDataProvider.sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing edition done!")

            // Refresh data
            syncData(update, editionDataProvider)
        }

        // Runs on the calling thread right after the coroutine is launched, so favourites may load
        // before the edition and data syncs finish.
        DataProviders.from(this).get(FavoritesDataProvider::class.java).loadFavorites()
    }

    /**
     * Returns a stable per-install id: the stored value if present and non-empty, otherwise a new
     * random UUID saved under the same key.
     */
    override val generatedUUID: String get() {
        val prefs = getSharedPreferences("BriterioUUID", Context.MODE_PRIVATE)
        // `apply()` updates the in-memory preferences at once, so a second read in the same
        // process returns this UUID even before it reaches disk.
        return prefs.getString("BriterioUUID", null)?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString().also { uuid ->
            prefs.edit().putString("BriterioUUID", uuid).apply()
        }
    }

    override fun addInterceptors(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        if (!"release".toLowerCase(Locale.getDefault()).contains("release")) {
            // Tell Dexter to register the networkmonitor module
            Dexter.configure("co.selrania.dexter.networkmonitor", mapOf(
                "okhttp3builder" to builder
            ))

            // Add the dexter network monitor to the OkHttpClient
            DexterOkHttp3Adapter.monitor(builder)
        }

        // The builder is handed to the superclass, which returns the builder used for the client.
        return super.addInterceptors(builder)
    }

    /**
     * Uses `EXPLICIT_MODULES`, not `AVAILABLE_MODULES`, so a module can be iterated in the
     * lifecycle loops yet still report false here.
     */
    override fun hasModule(identifier: String): Boolean =
            BuildConfig.EXPLICIT_MODULES.contains(identifier) && !Modules.moduleIsDisabled(identifier)

    override val dataConnectors: Array<String> get() = BuildConfig.DATA_CONNECTORS

    override val identityProviders: Array<String> get() = BuildConfig.IDENTITY_PROVIDERS

    /**
     * Tries handlers in a fixed order and stops at the first that accepts: base navigation
     * manager, then for each enabled module its fragment and then its navigation manager, then
     * data connectors, then identity providers; returns false if none accept.
     */
    override fun open(context: Context, uri: Uri, options: Bundle?): Boolean {
        var context = context
        var uri = uri
        // First we parse the deeplink if required
        if (UriUtils.isDeeplinkUri(uri)) {
            // Deeplink Uris are converted first, so every handler below sees the parsed form.
            uri = UriUtils.parseDeeplinkUri(uri, context)
        }

        // Unwraps one level of a non-Activity wrapper, such as the Restring-wrapped context, so
        // `is MainActivity` and `startActivity` act on the underlying context.
        if (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }

        // Check if we need to replace variables in the Uri
        uri = TemplateStorage.sharedInstance(context).updateUri(uri)

        // Check our base module
        getModuleFeature("com.briterio.base", INavigationManager::class.java)?.apply {
            // The base module gets first say; if it handles the Uri no other module is asked.
            if (handle(context, uri, options)) {
                return true
            }
        }

        // The URL wasn't handled by base module so try all modules first
        //
        // Preferably we would never route through the MainActivity. However, external deeplinks always open the
        // MainActivity and we'd need our own intent filters instead. This majorly complicates the manifest xml
        for (moduleIdentifier in BuildConfig.AVAILABLE_MODULES) {

            // Disabled modules are skipped for both fragment and navigation handling.
            if (Modules.moduleIsDisabled(moduleIdentifier)) {
                continue
            }

            // Get our navigation manager
            val navigationManager = getModuleFeature(moduleIdentifier, INavigationManager::class.java)
            // Both features are fetched up front; a module can supply a fragment, a navigation
            // manager, both or neither.
            val coreModule = getModuleFeature(moduleIdentifier, IModule::class.java)

            // Inside this block `open` resolves to the module's own `open`, not this class's,
            // because the module is the receiver.
            coreModule?.apply {

                // Check if the module is a Fragment and can handle this URL
                val coreFragment = open(context, uri, options)
                // A non-null fragment means the module claims the Uri; it is shown in
                // `MainActivity` either directly or through a new intent.
                if (coreFragment != null) {

                    // Already in `MainActivity`: the fragment is opened in place with no new
                    // activity.
                    if (context is MainActivity) {
                        // Open the fragment using the MainActivity
                        context.open(coreFragment, uri)
                    } else {
                        // Open the Uri with our MainActivity by generating the Intent using our own method
                        Intent(context, MainActivity::class.java)
                                .apply {
                                    // `CLEAR_TOP` with `SINGLE_TOP` reuses an existing
                                    // `MainActivity` and clears activities above it, so the Uri
                                    // reaches it through the intent data rather than stacking a
                                    // second copy.
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    data = uri
                                }
                                .also {
                                    context.startActivity(it)
                                }
                    }

                    // The module's navigation manager is not consulted once its fragment has
                    // handled the Uri.
                    return true
                }

            }

            // Check if the module has a navigation manager handling the URL
            navigationManager?.apply {
                // Tell the navigation manager to handle the URL
                if (handle(context, uri, options)) {
                    // If the navigationManager handled the URL we will return true
                    return true
                }
            }
        }

        // Data connectors are tried only after no module handled the Uri.
        for (dataConnector in DataConnectorManager.getInstance().dataConnectors) {
            if (dataConnector.canHandleDeepLink(context, uri, options)) {
                return true
            }
        }

        // Identity providers are the last handlers before `open` gives up.
        for (identityProvider in IdentityProviderManager.getInstance().identityProviders) {
            if (identityProvider.canHandleDeepLink(context, uri, options)) {
                return true
            }
        }

        // If no one handled the URL we will return false
        return false
    }

    /**
     * The first enabled module whose navigation manager returns an intent wins; otherwise the Uri
     * goes to the home activity.
     */
    override fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent? {

        var context = context

        // Same one-level unwrap as in `open`, so intents are built against the underlying context.
        if (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }

        // Check our modules
        for (moduleIdentifier in BuildConfig.AVAILABLE_MODULES) {

            // Ignore disabled modules
            if (Modules.moduleIsDisabled(moduleIdentifier)) {
                // Disabled modules cannot supply an intent.
                continue
            }

            // Try to get the navigation manager feature
            val moduleFeature = getModuleFeature(moduleIdentifier, INavigationManager::class.java)
            // Check if the module could handle this Uri
            moduleFeature?.getIntent(context, uri, options)?.apply {
                // If so return it
                return this
            }
        }

        // Create an intent for the default homescreen
        return Intent(context, homeActivityClass).apply {
            // The fallback carries the Uri as intent data so the home activity can route it
            // itself; options become extras only when a bundle was passed.
            data = uri

            // Add options to intent
            options?.also { this.putExtras(it) }
        }
    }

    override val apiUrl: String
        get() = getString(R.string.api_url_v6)

    override val functionApiUrl: String get() = getString(R.string.api_function_url)

    override val beatswitchEventId: String get() = getString(R.string.beatswitchEventId)

    /**
     * Prepends the bearer-token prefix to the access token from resources.
     */
    override val beatswitchAccesToken: String get() = "Bearer " + getString(R.string.beatswitchAccessToken)

    override val crowdConnectedApiKey: String get() {
        val configKey = getString(R.string.crowdConnectedKey)
        return if (TextUtils.isEmpty(configKey)) "" else configKey
    }

    override val crowdConnectedApiToken: String get() {
        val configToken = getString(R.string.crowdConnectedToken)
        return if (TextUtils.isEmpty(configToken)) "" else configToken
    }

    override val crowdConnectedApiSecret: String get() {
        val configSecret = getString(R.string.crowdConnectedSecret)
        return if (TextUtils.isEmpty(configSecret)) "" else configSecret
    }

    /**
     * Exact, case-sensitive match: only the resource text `true` enables it; `True` or `1` give
     * false.
     */
    override fun hasHeatmap() = "true" == getString(R.string.hasHeatmap)

    override val facebookAppId: String get() = getString(R.string.facebookAppId)

    /**
     * Two wipe rules apply: any version increase clears sync metadata, and a major-version change
     * also deletes the stored data of each data provider listed below.
     */
    override fun onUpgrade(oldVersion: Int, newVersion: Int) {
        super.onUpgrade(oldVersion, newVersion)

        // Clearing the API metadata drops the stored modification dates, so the next sync fetches
        // everything instead of only changes.
        if (oldVersion < newVersion) {
            // Force a full sync
            DataProviders.from(this).get(ApiMetadataDataProvider::class.java).deleteAll()
        }

        // Get version name of previous install
        val prefs : SharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE)
        // The default is an empty string, so a missing entry yields an empty old version name
        // rather than null.
        val oldVersionName : String = prefs.getString("appVersionName", "")!!
        Analytics.getAnalytics().trackAppVersionUpdated("1.2.0", oldVersionName)

        // Check if the major version (eg. 5.x-5.y-6.x) changed. If it did, delete all stored data
        var oldMajorVersion = prefs.getInt("oldMajorVersion.v7", -1)
        // Stays 0 if parsing fails; with the stored default of -1 the wipe below would still run
        // once.
        var newMajorVersion = 0
        try {
            // Takes the text before the first dot: "1.2.0" gives 1.
            newMajorVersion = Integer.parseInt("1.2.0".split("\\.".toRegex()).toTypedArray()[0])
        } catch (e: Exception) {
        }

        // Example: with nothing stored, old is -1 and new is 1, so the wipe runs and 1 is saved;
        // the next upgrade within 1.x compares 1 with 1 and skips it.
        if (oldMajorVersion < newMajorVersion) {
            // The version name is written only here, so the name read above is that of the last
            // major-version change, not necessarily the previous install.
            prefs.edit().putInt("oldMajorVersion.v7", newMajorVersion).putString("appVersionName", "1.2.0").apply()

            val context: Context = this

            // Force a full sync
            DataProviders.from(context).get(ApiMetadataDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(ArtistDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(PoiDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(PracticalDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(CardDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(TicketTypesDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(AlbumDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(SponsorsDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(PlaylistDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(RegionDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(PushNotificationDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(StageDataProvider::class.java).deleteAll()
            DataProviders.from(context).get(StageHostDataProvider::class.java).deleteAll()
        }
    }

    /**
     * Writes fixed build and route keys to the crash service, which `onCreate` has already
     * registered and started.
     */
    private fun setCrashlyticsCustomKeys() {
        ServiceProvider.get(CrashLoggingService::class.java).apply {
            set("app_version", "1.2.0")
            set("build_configuration", "prod" + "release".substring(0, 1).toUpperCase(Locale.getDefault()) + "release".substring(1))
            set("event_route_identifier", getString(R.string.festivalRouteIdentifier))
            set("edition_route_identifier", getString(R.string.editionRouteIdentifier))

            // The build info string is scanned for the last pair of round brackets.
            val buildInfo = getString(R.string.app_build_info)
            val firstBracketIndex = buildInfo.lastIndexOf("(")
            val lastBracketIndex = buildInfo.lastIndexOf(")")

            // The key is set only when both brackets exist and the opening one comes first;
            // otherwise `git_sha1` is omitted.
            if (firstBracketIndex != -1 && lastBracketIndex != -1 && firstBracketIndex < lastBracketIndex) {
                val gitSha1 = buildInfo.substring(firstBracketIndex, lastBracketIndex)
                set("git_sha1", gitSha1)
            }
        }
    }

    /**
     * Sync all data of the app
     *
     * @param ignoreCache       Passed on to the card sync
     * @param editionDataProvider EditionDataProvider instance
     */
    private fun syncData(ignoreCache: Boolean, editionDataProvider: EditionDataProvider) {
        // With the edition picker module present and no edition chosen, nothing edition-specific
        // is synced; only translations are refreshed.
        if (hasModule("com.briterio.selectedition") && !editionDataProvider.hasSelectedEdition()) {
            TranslationsOverAirService.refresh()
            return
        }

        // Artists and stages start on their own threads first; `syncLineup` returns at once
        // without waiting for them.
        syncLineup()

        // Each data area syncs on its own thread with no join, so completion order is undefined
        // and this method returns before any of them finish.
        Thread {
            ServiceProvider.get(LoggingService::class.java).log("syncing cards")

            DataProviders.from(this).get(CardDataProvider::class.java).sync(ignoreCache)

            ServiceProvider.get(LoggingService::class.java).log("syncing cards done!")
        }.start()

        Thread {
            ServiceProvider.get(LoggingService::class.java).log("syncing practical")

            DataProviders.from(this).get(PracticalDataProvider::class.java).sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing practical done!")
        }.start()

        Thread {
            ServiceProvider.get(LoggingService::class.java).log("syncing sponsors")

            DataProviders.from(this).get(SponsorsDataProvider::class.java).sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing sponsors done!")
        }.start()

        // POIs and map options share one thread, so within it the map options sync starts only
        // after the POI sync has returned.
        Thread {
            // Explore
            if (hasModule("com.briterio.explore")) {
                ServiceProvider.get(LoggingService::class.java).log("syncing pois")

                DataProviders.from(this).get(PoiDataProvider::class.java).sync()

                ServiceProvider.get(LoggingService::class.java).log("syncing pois done!")
            }

            // Fullmap
            if (hasModule("com.briterio.fullmap")) {
                ServiceProvider.get(LoggingService::class.java).log("syncing fullmap")

                DataProviders.from(this).get(MapOptionsProvider::class.java).sync()

                ServiceProvider.get(LoggingService::class.java).log("syncing fullmap done!")
            }
        }.start()

        Thread {
            // Playlist
            if (hasModule("com.briterio.musicplayer")) {
                ServiceProvider.get(LoggingService::class.java).log("syncing playlist")

                DataProviders.from(this).get(PlaylistDataProvider::class.java).sync()

                ServiceProvider.get(LoggingService::class.java).log("syncing playlist done!")
            }


        }.start()

        Thread {
            // Ticketscanner
            if (hasModule("com.briterio.ticketscanner")) {
                ServiceProvider.get(LoggingService::class.java).log("syncing ticket types")

                DataProviders.from(this).get(TicketTypesDataProvider::class.java).sync()

                ServiceProvider.get(LoggingService::class.java).log("syncing ticket types done!")
            }
        }.start()

        Thread {
            ServiceProvider.get(LoggingService::class.java).log("syncing albums")

            // Albums
            DataProviders.from(this).get(AlbumDataProvider::class.java).sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing albums done!")
        }.start()

        Thread {
            ServiceProvider.get(LoggingService::class.java).log("syncing regions")

            // Regions (country)
            DataProviders.from(this).get(RegionDataProvider::class.java).sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing regions done!")
        }.start()

        // The push notification sync is gated here before a thread is created, whereas the module
        // checks above run inside their threads.
        if (hasModule("com.briterio.notificationcenter")) {
            Thread {
                ServiceProvider.get(LoggingService::class.java).log("syncing push notifications")

                DataProviders.from(this).get(PushNotificationDataProvider::class.java).sync()

                ServiceProvider.get(LoggingService::class.java).log("syncing push notifications done!")
            }.start()
        }

        // Stage hosts sync on an IO coroutine instead of a plain thread; it is likewise not
        // awaited.
        CoroutineScope(Dispatchers.IO).launch {
            ServiceProvider.get(LoggingService::class.java).log("syncing stage hosts")

            DataProviders.from(this@BriterioApp).get(StageHostDataProvider::class.java).sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing stage hosts done!")
        }

        // Sync data for all available data connectors
        val dataConnectorManager = DataConnectorManager.getInstance()
        // Data connectors are asked to sync after all workers are started, without waiting for
        // those workers.
        for (dataConnector in dataConnectorManager.dataConnectors) {
            dataConnector.requireSync()
        }

        // Translations are refreshed on both paths of this method, with or without a selected
        // edition.
        TranslationsOverAirService.refresh()
    }

    /**
     * Also used on its own by `handleSilentSync`, so a lineup-only push refreshes artists and
     * stages without the rest of `syncData`.
     */
    private fun syncLineup() {
        Thread {
            ServiceProvider.get(LoggingService::class.java).log("syncing artists")

            // Artists
            DataProviders.from(this).get(ArtistDataProvider::class.java).sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing artists done!")
        }.start()

        Thread {
            ServiceProvider.get(LoggingService::class.java).log("syncing stages")

            DataProviders.from(this).get(StageDataProvider::class.java).sync()

            ServiceProvider.get(LoggingService::class.java).log("syncing stages done!")
        }.start()
    }

    /**
     * Tracks the push first, then reads the payload as a JSON array of module names; only "lineup"
     * triggers a sync. Example: `["lineup","cards"]` runs `syncLineup` and ignores "cards".
     */
    override fun handleSilentSync(notificationId: String?, source: String?, silentData: String?) {
        Analytics.getAnalytics().trackPushNotificationReceived(notificationId, "silent_push", "", source ?: "")

        try {
            if (silentData == null) {
            } else {
                // A payload that is not a JSON array, such as an object or plain text, throws
                // `JSONException` and ends in the catch below.
                val json = JSONArray(silentData)

                val modules = ArrayList<String>(json.length())
                // `optString` turns each entry into a string, so numbers become their text and
                // missing or null entries become empty strings.
                for (i in 0 until json.length()) {
                    modules.add(json.optString(i))
                }

                // Lineup
                if (modules.contains("lineup")) {
                    syncLineup()
                }
            }
        } catch (e: JSONException) {
            // A malformed payload is reported to the crash service and otherwise ignored, so no
            // sync runs.
            ServiceProvider.get(CrashLoggingService::class.java).logException(e)
        }
    }

    /**
     * Same fixed version string used by the analytics events and crash keys in this class.
     */
    override val appVersion: String
        get() = "1.2.0"

    /**
     * Target of the fallback intent in `getIntent` and the activity `open` routes module fragments
     * to.
     */
    override val homeActivityClass: Class<out CoreActivity>
        get() = MainActivity::class.java
}
