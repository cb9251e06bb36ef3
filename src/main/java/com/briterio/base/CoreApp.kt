package com.briterio.base

import android.app.LocaleManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.multidex.MultiDex
import co.selrania.android.application.core.Application
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.mssns.AmazonSnsManager
import co.selrania.android.mssns.clients.IAmazonSnsManager
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.pnssdk.PnsListener
import co.selrania.android.pnssdk.PnsMessage
import co.selrania.android.pnssdk.msfcm.PnsMessagingService
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.amazonaws.regions.Regions
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.UriBuilder
import com.briterio.base.view.CoreActivity
import com.briterio.consent.ConsentManager
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notification.repository.PushNotificationRepository
import com.briterio.regions.model.entity.GeoRegion
import com.briterio.regions.model.repository.GeoRegionRepository
import com.briterio.toa.TranslationsOverAirService
import com.cm.cmpush.CMPush
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.google.firebase.messaging.FirebaseMessaging
import dev.b3nedikt.restring.Restring
import okhttp3.OkHttpClient
import java.util.Calendar
import java.util.Locale

/**
 * The main Application class of the Briterio App Core. All apps build on top of the Core App,
 * so they must always inherit from this class.<br>
 * <br>
 * The base implementation already handles the registration and handling of Push Notifications.
 */
abstract class CoreApp : Application(), PnsListener {

    // region Variables (private)

    private val mModuleFeatures: MutableMap<String, Any> = mutableMapOf()
    private var mAppNotificationManager: AppNotificationManager? = null
    private var secondaryFirebaseInstance: FirebaseApp? = null

    var amazonSnsManager: IAmazonSnsManager? = null
        private set

    /**
     * Return the URL of the API server.
     */
    open val apiUrl: String
        get() = ""

    val urlScheme: String
        get() = getString(R.string.urlScheme)

    val uriBuilder: UriBuilder
        get() = UriBuilder(urlScheme.replace("://", ""))

    val currentLocale: String
        get() {
            // Holds the value written by updateCurrentLocale. Until one is stored, it falls back
            // to the device default language.
            val prefs = getSharedPreferences("app", Context.MODE_PRIVATE)
            val fallback = Locale.getDefault().language

            return prefs.getString(PREF_USER_LOCALE, fallback) ?: fallback
        }

    /**
     * Throws if accessed before onCreate has set the manager.
     */
    val notificationManager: AppNotificationManager
        get() = mAppNotificationManager!!

    open val functionApiUrl: String
        get() = ""

    // endregion

    // region Methods (lifecycle)

    override fun onCreate() {
        super.onCreate()

        // Update the current locale
        updateCurrentLocale()

        initializeMobileServices(this)
        initializeTranslationOverAir(this)

        // Initialize Modules
        Modules.initialize()

        // Must be set before initPNS, because message handling dereferences it with !!.
        mAppNotificationManager = AppNotificationManager(Restring.wrapContext(this))

        initPNS() // Initialize the Push Notification Service

        initWidgets(Restring.wrapContext(this))

        sendBroadcast(Intent(ACTION_LAUNCH).setPackage(packageName))
    }

    override fun onCreateWithUi() {
        super.onCreateWithUi()

        // Broadcast that the UI side has launched
        sendBroadcast(Intent(ACTION_UILAUNCH).setPackage(packageName))
    }

    override fun onAppEnterForeground() {
        // Runs before super so the locale is refreshed before foreground listeners run.
        updateCurrentLocale()

        super.onAppEnterForeground()

        sendBroadcast(Intent(ACTION_UI_ENTER_FOREGROUND).setPackage(packageName))
    }

    override fun onAppLeaveForeground() {
        super.onAppLeaveForeground()

        sendBroadcast(Intent(ACTION_UI_ENTER_BACKGROUND).setPackage(packageName))
    }

    // endregion

    // region Methods (multidex)

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs secondary dex files before onCreate so classes in them, including those loaded
        // by getModuleFeature via reflection, can be found.
        MultiDex.install(this)
    }

    // endregion

    // region Methods (app-specific)

    private fun initializeTranslationOverAir(context: Context) {
        TranslationsOverAirService.init(context)
    }

    private fun initializeMobileServices(context: Context) {
        MSCore.init(context)
    }

    /**
     * Called from onCreate. The four SNS values must be non-null or the !! throws during startup.
     * updated_at is in epoch seconds, so 1700000000123 ms becomes "1700000000".
     */
    fun initPNS() {
        val customUserData = mapOf(
                "edition_identifier" to Api.edition(this),
                "app_user_id" to generatedUUID,
                "updated_at" to (System.currentTimeMillis() / 1000).toString()
        )

        amazonSnsManager = AmazonSnsManager.Builder()
                .withContext(this)
                .forAppId(snsApp!!)
                .forIdentityPoolId(snsIdentityPoolID!!)
                .forSenderId(snsSenderId!!)
                .forExtraFields(HashMap(customUserData))
                .forRegion(Regions.EU_WEST_1).build()
        // Incoming pushes and token changes reach this class through onMessageReceived and
        // onTokenChanged.
        amazonSnsManager!!.addPnsMessageListener(this@CoreApp)

        MSPushes.registerAppMessagingService(PnsMessagingService())
        registerPns()
        // false here: only initializes CM without fetching a token; the token is sent later from
        // registerPns.
        initCMPushSDK(false)
        initMoEngageSDK()
    }

    /**
     * Returns true only when consent is granted, a MoEngage app id is configured (the literal
     * "null" counts as not configured) and the MoEngage module is present. onMessageReceived uses
     * the result to decide routing.
     */
    private fun initMoEngageSDK(): Boolean {
        // check if MoEngage SDK consent was granted
        val hasMoEngageSDKConsent = ConsentManager.getInstance(this).hasSDKConsent("SDK.MoEngage.Push") &&
                getString(R.string.moengageAppId).isNotEmpty() &&
                getString(R.string.moengageAppId) != "null"
        val moengageModule = getModuleFeature("com.briterio.moengage", IModule::class.java)

        if (hasMoEngageSDKConsent && moengageModule != null) {
            // enable MoEngage Push SDK here
            moengageModule.handleData(this, "setup_push", emptyMap<String, Any>())
            return true
        }

        return false
    }

    /**
     * Created at most once and then memoized. Returns null when any of the three resource values
     * is empty or the literal "null", and in that case callers fall back to the default Firebase
     * instance.
     */
    fun setupSecondaryFirebase(): FirebaseApp? {
        if (secondaryFirebaseInstance != null) {
            return secondaryFirebaseInstance
        }

        val projectId = getString(R.string.secondaryFirebaseProjectId)
        val applicationId = getString(R.string.secondaryFirebaseAppId)
        val apiKey = getString(R.string.secondaryFirebaseApiKey)

        if (projectId.isEmpty() || projectId == "null" ||
            applicationId.isEmpty() || applicationId == "null" ||
            apiKey.isEmpty() || apiKey == "null") {
            return null
        }

        val options = FirebaseOptions.Builder()
            .setProjectId(projectId)
            .setApplicationId(applicationId)
            .setApiKey(apiKey)
            .build()


        // The name "secondary" keeps this app apart from the default FirebaseApp; initializing the
        // same name twice would clash, which the early return prevents.
        secondaryFirebaseInstance = Firebase.initialize(this, options, "secondary")
        return secondaryFirebaseInstance
    }

    protected fun registerPns() {
        if (amazonSnsManager == null) {
            return
        }

        // Sync the topic subscriptions on a background thread
        Thread(Runnable {
            val app = this@CoreApp

            // Wait before syncing
            SystemClock.sleep(2000)

            val edition = DataProviders.from(app).get(EditionDataProvider::class.java).edition
            val geoRegionRepository = DatabaseStorage.get(this).getRepository(GeoRegion::class.java)
            // Region topics are kept subscribed; regions without an SNS topic are dropped by
            // mapNotNull.
            val activeRegions = (geoRegionRepository as GeoRegionRepository).activatedRegions.mapNotNull { it.snsTopic }

            var editionTopic: String? = null
            if (edition != null && edition.sns_topic_arn != null) {
                editionTopic = AppNotificationManager.alignTopicForHost(edition.sns_topic_arn!!)
            }

            // Every subscription that is neither the edition topic nor an active region topic is
            // removed, including topics subscribed elsewhere. Region topics are only kept, never
            // added here.
            var hasEditionTopic = false
            // unsubscribe from all topics except the edition topic and the active region topics
            amazonSnsManager!!.listSubscriptions().forEach { (arn, topic) ->
                if (!hasEditionTopic && TextUtils.equals(topic, editionTopic)) {
                    hasEditionTopic = true
                }

                if (!TextUtils.equals(topic, editionTopic)
                        && !activeRegions.contains(topic)
                ) {
                    amazonSnsManager!!.unsubscribeSingle(arn)
                }
            }

            // Add the edition topic if missing
            if (!hasEditionTopic && null != editionTopic) {
                amazonSnsManager!!.subscribe(editionTopic)
            }

            // Saving the Crowd Connected SNS Endpoint
            val snsEndpoint = amazonSnsManager!!.platformEndpointArn

            if (hasModule("com.briterio.crowdconnected")) {
                val data = HashMap<String, String>()
                if (snsEndpoint != null) data["snsEndpoint"] = snsEndpoint

                val crowdConnected =
                    getModuleFeature("com.briterio.crowdconnected", IModule::class.java)
                crowdConnected?.handleData(app, "snsEndpoint", data)
            }

            Analytics.getAnalyticsEnvironment().pushToken =
                    amazonSnsManager!!.getToken(app.applicationContext)
            Analytics.getAnalyticsEnvironment().pushArn = amazonSnsManager!!.platformEndpointArn
            if (snsEndpoint != null) {
                // Logs only the last path segment of the endpoint ARN, e.g.
                // "arn:...:endpoint/GCM/app/abc" logs "abc".
                val split = snsEndpoint.split("/").toTypedArray()
                if (split.isNotEmpty()) {
                    Log.d("CoreApp", "PNS token: " + split[split.size - 1])
                }
            }

            // Initialize the CM Push SDK
            initCMPushSDK(true)
        }).start()
    }

    /**
     * Safe to call repeatedly, as onMessageReceived does on every push. When updateToken is true,
     * the current FCM token from the secondary Firebase, or otherwise the default one, is sent to
     * CM.
     */
    protected fun initCMPushSDK(updateToken: Boolean) {
        // check if CM Push consent was granted
        val hasCMPushConsent = ConsentManager.getInstance(this).hasSDKConsent("SDK.CM.Push") &&
                getString(R.string.cmPushApplicationKey).isNotEmpty() &&
                getString(R.string.cmPushApplicationKey) != "null"

        if (hasCMPushConsent) {
            // enable CM Push SDK here
            val cmPushApplicationKey = getString(R.string.cmPushApplicationKey)

            if (cmPushApplicationKey.isNotEmpty()) {

                val secondaryFirebase = this.setupSecondaryFirebase()
                val firebaseMessaging = secondaryFirebase?.get(FirebaseMessaging::class.java)
                    ?: FirebaseMessaging.getInstance()
                    //CM Push
                    val titleNotification = getString(R.string.notification_push_channel_name)
                    // The channel name falls back to the app name when
                    // notification_push_channel_name is empty.
                    CMPush.initialize(
                        this,
                        cmPushApplicationKey,
                        "push",
                        if (titleNotification.isNotEmpty()) titleNotification else getString(R.string.applicationName),
                        titleNotification,
                        R.drawable.ico_stat_notify,
                        Intent(this, homeActivityClass)
                    )

                if (updateToken) {
                    val app = this@CoreApp
                    firebaseMessaging.token
                            .addOnCompleteListener { task ->
                                if (!task.isSuccessful) {
                                    Log.w("cm_push", "Fetching FCM registration token failed", task.exception)
                                    return@addOnCompleteListener
                                }

                                // Get new FCM registration token
                                val token = task.result

                                // A null token is sent as an empty string rather than skipped.
                                CMPush.updateToken(app, if (token != null) token else "") { _, _, _ -> }
                            }
                }
            }
        }
    }

    /**
     * Routing order matters. Silent sync comes first, then CM-sourced pushes, then MoEngage, then
     * the inbox and notification bar. The first three return early, so they never show an app
     * notification.
     */
    override fun onMessageReceived(pnsMessage: PnsMessage) {
        // Initialize the CM Push SDK in case it isn't by default
        initCMPushSDK(false)

        val useMoEngage = initMoEngageSDK()

        try {
            // Parse notification
            val data = pnsMessage.map
            // The id falls back to "messageId" and then to the literal "(null)", so a notification
            // always has a non-null id.
            val notificationId = data["id"] ?: data["messageId"] ?: "(null)"
            val title = data.get("title")
            var text = data["body"]
            // The body falls back from "body" to "message" to "default"; text may still end up
            // null.
            if (TextUtils.isEmpty(text)) text = data.get("message")
            if (TextUtils.isEmpty(text)) text = data["default"]

            val mediaUrl = data["link"]
            val imageUrl = data.get("attachment")

            var source = data.get("source")
            var silentData: String? = null

            // Pushes without a "source" field but carrying a "cm" field are treated as CM pushes.
            if (source == null) {
                source = if (data["cm"] != null) "cm" else source
            }

            val type = data.get("type")

            silentData = data["silent_data"]

            if ("silent_sync" == type) {
                handleSilentSync(notificationId, source, silentData)
                return
            }

            if ("cm" == source) {
                val cmPushApplicationKey = getString(R.string.cmPushApplicationKey)
                // When no CM key is configured, CM pushes fall through and are shown by the app's
                // own notification manager.
                if (cmPushApplicationKey.isNotEmpty()) {
                    // PNS handled by CMPush SDK
                    CMPush.pushReceived(
                        this.applicationContext,
                        data
                    ) { _, _ -> }
                    return
                }
            }

            // for moengage notifications SDK handles the push and notify the user
            if (useMoEngage && data["push_from"] == "moengage") {
                val moengageModule = getModuleFeature("com.briterio.moengage", IModule::class.java)
                moengageModule?.handleData(this, "handle_push", mapOf("push_data" to data))
                return;
            }

            // Inbox entries are stored only when "show_inbox" is exactly "true". Reusing an id
            // replaces the earlier entry through addOrReplace.
            if ("true" == data["show_inbox"])
            {
                val pushNotification = PushNotification()
                pushNotification._id = notificationId
                pushNotification.title = title
                pushNotification.body = text
                pushNotification.link = Api.gson.fromJson(mediaUrl, ItemLink::class.java)
                pushNotification.isUnread = true
                pushNotification.sentTime = ISO8601Date.ISO8601.fromCalendar(Calendar.getInstance())
                val pushRepository = DatabaseStorage.get(this).getRepository(PushNotification::class.java) as PushNotificationRepository
                pushRepository.addOrReplace(pushNotification)
                DataProviders.from(this).get(PushNotificationDataProvider::class.java).sendUpdateBroadcast()
            }

            // Show the message in the notification bar
            mAppNotificationManager!!.showPushNotification(
                notificationId,
                title,
                text,
                mediaUrl, imageUrl, source, null, false
            )
        } catch (e: Exception) {
            // Any parse or display failure is logged and the push is dropped, so it never crashes
            // the service.
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }
    }

    protected abstract fun handleSilentSync(notificationId: String?, source: String?, silentData: String?)

    override fun onTokenChanged(token: String?) {
        val cmPushApplicationKey = getString(R.string.cmPushApplicationKey)

        // Token changes are forwarded to CM only when a CM key is configured and the token is
        // non-null. Consent is not checked here.
        if (cmPushApplicationKey.isNotEmpty() && cmPushApplicationKey != "null" && token != null) {
                CMPush.updateToken(
                    this.applicationContext,
                    token
                ) { _, _, _ -> }
        }
    }

    /**
     * Returns true if this is built for release by Beatswitch.
     */
    abstract val isBeatswitchApp: Boolean

    @Deprecated("No longer used with the bottom tab implementation", replaceWith = ReplaceWith(""))
    fun announceMenuitemChange(menuitem: String?) {
    }

    open fun refresh(update: Boolean) {}

    fun getWidget(
            context: Context,
            module: String,
            widget: String?,
            parentView: ViewGroup?,
            params: Bundle?
    ): View? {
        val widgetFactory = getModuleFeature(module, WidgetFactory::class.java)
        return widgetFactory?.build(context, widget, parentView, params)
    }

    fun initWidgets(context: Context) {
        for (module in Modules.ENABLED_MODULES) {
            val widgetFactory = getModuleFeature(module, WidgetFactory::class.java)
            widgetFactory?.init(context);
        }
    }

    // endregion

    // region Methods (queries)

    /**
     * *** REQUIRED ***
     * Return the ID of the Beatswitch event to show on start.
     * @return The Beatswitch event Id.
     */
    abstract val beatswitchEventId: String

    /**
     * *** REQUIRED ***
     * Return the Access Token to request Edition data with.
     */
    abstract val beatswitchAccesToken: String

    /**
     * Return the ID of the Facebook App used to login.
     */
    abstract val facebookAppId: String

    /**
     * Return the version name of the app.
     */
    abstract val appVersion: String

    /**
     * Return the level of the battery.
     */
    abstract val batteryLevel: Int

    /**
     * *** REQUIRED ***
     * Return the API Key used to access the Crowd Connected service.
     */
    abstract val crowdConnectedApiKey: String

    /**
     * *** REQUIRED ***
     * Return the API Token used to access the Crowd Connected service.
     */
    abstract val crowdConnectedApiToken: String

    /**
     * *** REQUIRED ***
     * Return the API Secret used to access the Crowd Connected service.
     */
    abstract val crowdConnectedApiSecret: String

    /**
     * Return the ID of the current app instance.
     * @return GUID
     */
    abstract val generatedUUID: String

    /**
     * *** REQUIRED ***
     * Return the App ID for the Amazon Push Notification Service.
     */
    abstract val snsApp: String?

    /**
     * *** REQUIRED ***
     * Return the Identity Pool ID for the Amazon Push Notification Service.
     */
    abstract val snsIdentityPoolID: String?

    /**
     * *** REQUIRED ***
     * Return the Sender ID for the Amazon Push Notification Service.
     */
    abstract val snsSenderId: String?

    /**
     * Return true if the app is built in debug mode, false if it's built for release.
     */
    abstract val isDebuggable: Boolean

    /**
     * Return the identifiers of the Edition Data Connectors.
     */
    open val dataConnectors: Array<String>
        get() = arrayOf()

    /**
     * Return the class of the home Activity.
     */
    abstract val homeActivityClass: Class<out CoreActivity>

    /**
     * Return the identifiers of the Identity Providers.
     */
    open val identityProviders: Array<String>
        get() = arrayOf()

    /**
     * Returns true if the heatmap should display the uuid only
     */
    abstract fun hasHeatmap(): Boolean

    //endregion

    //region Modules

    /**
     * Return whether the specified module is enabled in the App module.
     */
    open fun hasModule(identifier: String) = false

    /**
     * Return the feature implementation of the specified module, or null if the module doesn't provide it.
     */
    @Suppress("UNCHECKED_CAST", "WildcardOperator")
    fun <T> getModuleFeature(module: String, feature: Class<T>): T? {
        // Derives the cache key and class name by convention: IModule requested for module
        // "com.briterio.moengage" resolves to class "com.briterio.moengage.Module". Only a leading
        // "I" is stripped, so a feature type whose own name starts with "I" loses that letter too.
        var feature = feature.simpleName
        if (feature.startsWith("I")) feature = feature.substring(1)

        val key = "$module.$feature"

        // If we have already cached an extension for this module/feature, then return it
        if (mModuleFeatures.containsKey(key)) {
            try {
                return mModuleFeatures.get(key) as T
            } catch (ex: ClassCastException) {
                mModuleFeatures.remove(key)
            }

        }

        // Instantiation needs a public no-argument constructor; any lookup or construction failure
        // returns null, which callers treat as "module not present". The map is not synchronized,
        // yet this is also reached from the background thread in registerPns.
        try {
            // Find the feature class, if it exists, instantiate a new instance and store it in the map
            val clazz = Class.forName(key)
            if (clazz != null) mModuleFeatures.put(key, clazz.newInstance())
        } catch (e: ClassNotFoundException) {
            return null
        } catch (e: InstantiationException) {
            return null
        } catch (e: IllegalAccessException) {
            return null
        } catch (e: ClassCastException) {
            return null
        }

        // Reached only after a successful put, so the key is present here.
        return mModuleFeatures.get(key) as T
    }

    //endregion

    //region Actions

    /**
     * Method to deeplink to any type of content from anywhere in the app.
     */
    fun open(context: Context, uri: Uri): Boolean {
        return open(context, uri, null)
    }

    open fun open(context: Context, uri: Uri, options: Bundle?): Boolean {
        return false
    }

    fun getIntent(context: Context, uri: Uri): Intent? {
        return getIntent(context, uri, null)
    }

    open fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent? {
        return null
    }

    open fun addInterceptors(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
    }

    //endregion

    companion object {

        // region Constants (public)

        const val ACTION_LAUNCH = "com.briterio.core.launch"

        const val ACTION_UILAUNCH = "com.briterio.core.launch.ui"
        const val ACTION_UI_ENTER_FOREGROUND = "com.briterio.core.launch.ui.foreground"
        const val ACTION_UI_ENTER_BACKGROUND = "com.briterio.core.launch.ui.background"
        val ACTION = CoreApp::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)

        const val PREF_USER_LOCALE = "App.User.Locale"

        // endregion

        // region Methods (public)

        /**
         * Get the current Core app. Shortcut to a cast of `getApplicationContext()`
         * to our App Core definition.
         * @param context A context object to retrieve the application instance from.
         */
        @JvmStatic
        fun from(context: Context): CoreApp {
            // Throws ClassCastException if the application class is not a CoreApp subclass.
            return context.applicationContext as CoreApp
        }

        // endregion
    }

    private fun updateCurrentLocale() {
        // The resource is a ", "-separated list (comma plus space), e.g. "en, nl, fr"; a blank
        // value gives an empty list.
        val supportedLanguages = this.applicationContext.getString(R.string.supportedLocales)
                .takeIf { it.isNotBlank() }
                ?.split(", ")
                .orEmpty()

        var fallback: Locale? = null

        // On Android 13 and later, per-app language settings take precedence over system locales.
        // Only the language subtag is matched against the supported list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val localeManager = this.getSystemService(Context.LOCALE_SERVICE) as LocaleManager

            // Try to get the first preferred locale that matches the supportedLanguages
            val preferredLocales: LocaleList = localeManager.applicationLocales
                .takeUnless { it.isEmpty }
                ?: localeManager.systemLocales

            fallback = (0 until preferredLocales.size())
                .map { preferredLocales[it] }
                .find { supportedLanguages.contains(getISO639code(it)) }
        } else {
            val systemLocales = Resources.getSystem().configuration.locales
            var i = 0
            while (i < systemLocales.size()) {
                val locale = systemLocales[i]
                // Matching uses getISO639code, so a device reporting the legacy Hebrew code "iw"
                // matches a supported "he".
                if (supportedLanguages.contains(getISO639code(locale))) {
                    fallback = locale
                    break
                }
                i += 1
            }
        }

        // fall back to the first supported locale if none found
        if (fallback == null) {
            // When no preferred locale is supported, the first supported entry is used, e.g. "en"
            // when the list is "en, nl".
            fallback = supportedLanguages.firstOrNull()
                ?.let { Locale.forLanguageTag(it) }
        }

        val prefs = getSharedPreferences("app", Context.MODE_PRIVATE)
        val existingLocale = prefs.getString(PREF_USER_LOCALE, null)

        if (fallback != null) {
            // The database edition is reselected only when the stored language actually changes,
            // so unchanged launches skip the switch.
            if (existingLocale != fallback.language) {
                prefs.edit().putString(PREF_USER_LOCALE, fallback.language).apply()

                val edition = DataProviders.from(this)[EditionDataProvider::class.java].edition

                if (edition != null) {
                    // Use the current locale in the DatabaseStorage for any CRUD operation.
                    DatabaseStorage.select(edition, this.currentLocale)
                }
            }

            Restring.setLocale(fallback)

            // add the locale to tracking
            Analytics.getAnalyticsEnvironment().deviceLanguageCode = fallback.language
        } else {
            // With no supported locales, the stored choice is cleared and currentLocale reverts to
            // the device default.
            prefs.edit().remove(PREF_USER_LOCALE).apply()
        }
    }

    private fun getISO639code(userLocale: Locale): String {
        val languageCode = userLocale.language.lowercase()

        // Java can report Hebrew as "iw"; both codes map to "he".
        return when(languageCode) {

            // Special cases for the Hebrew
            "he", "iw" -> "he"

            // Default
            else -> languageCode
        }
    }
}
