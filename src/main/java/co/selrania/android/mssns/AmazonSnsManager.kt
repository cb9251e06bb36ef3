/*
 * Keeps one SNS platform endpoint for this device's push token. The token and endpoint ARN are
 * stored in private shared preferences, so later calls and restarts reuse them. registerEndpoint
 * is the only path that creates the endpoint; listSubscriptions and subscribe call it first and
 * stop when it returns null. New tokens arrive through the push abstraction layer that build()
 * registers the manager with.
 */
package co.selrania.android.mssns

import android.content.Context
import co.selrania.android.mssns.clients.IAmazonSnsManager
import co.selrania.android.mssns.clients.SnsSubscription
import co.selrania.android.pnssdk.MSPnsAbstractionLayer
import co.selrania.android.pnssdk.PnsListener
import co.selrania.android.pnssdk.PnsMessage
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

/**
 * Registers the push token as a platform endpoint of an SNS platform application, with Cognito
 * identity pool credentials, and manages the endpoint's topic subscriptions. A call that fails is
 * logged through the LoggingService and gives no result.
 */
class AmazonSnsManager private constructor(
        private val context: Context,
        private val appId: String,
        private val identityPoolId: String,
        private val extraFields: HashMap<String, String>,
        private val region: Regions
) : IAmazonSnsManager, PnsListener {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Built on first use, so constructing the manager does no credential or network work.
     */
    private val snsClient: AmazonSNSClient by lazy {
        AmazonSNSClient(CognitoCachingCredentialsProvider(context, identityPoolId, region))
                .apply { setRegion(Region.getRegion(region)) }
    }

    override val platformEndpointArn: String?
        get() = prefs.getString(KEY_ENDPOINT_ARN, null)

    override fun getToken(context: Context): String? = prefs.getString(KEY_TOKEN, null)

    override fun addPnsMessageListener(listener: PnsListener) {
        MSPnsAbstractionLayer.addPnsListener(listener)
    }

    override fun listSubscriptions(): List<SnsSubscription> {
        // With no endpoint, no subscription can belong to this device, so the list is empty.
        val endpointArn = registerEndpoint() ?: return emptyList()

        return try {
            val subscriptions = mutableListOf<SnsSubscription>()
            var nextToken: String? = null
            // SNS returns subscriptions in pages. The loop follows nextToken until it is null and
            // keeps only those whose endpoint is this device's ARN, dropping other endpoints'
            // subscriptions.
            do {
                val result = snsClient.listSubscriptions(nextToken)
                result.subscriptions
                        .filter { it.endpoint == endpointArn }
                        .mapTo(subscriptions) { SnsSubscription(it.subscriptionArn, it.topicArn) }
                nextToken = result.nextToken
            } while (nextToken != null)
            subscriptions
        } catch (e: Exception) {
            log(e)
            emptyList()
        }
    }

    override fun subscribe(topicArn: String) {
        // Without an endpoint nothing is subscribed, and registerEndpoint has already logged the
        // failure.
        val endpointArn = registerEndpoint() ?: return

        try {
            // The application protocol delivers topic messages to the endpoint as pushes.
            snsClient.subscribe(topicArn, PROTOCOL_APPLICATION, endpointArn)
        } catch (e: Exception) {
            log(e)
        }
    }

    override fun unsubscribeSingle(subscriptionArn: String) {
        try {
            snsClient.unsubscribe(subscriptionArn)
        } catch (e: Exception) {
            log(e)
        }
    }

    override fun onMessageReceived(message: PnsMessage) {
        // Messages are for the app's own listeners.
    }

    /**
     * Called on the messaging service's worker thread: the endpoint takes the new token.
     */
    override fun onTokenChanged(token: String?) {
        // A null, empty or unchanged token needs no SNS call.
        if (token.isNullOrEmpty() || token == getToken(context)) return

        val endpointArn = platformEndpointArn
        // With no endpoint yet, storing the token first makes registerEndpoint create the endpoint
        // with it instead of fetching one from Firebase.
        if (endpointArn == null) {
            prefs.edit().putString(KEY_TOKEN, token).apply()
            registerEndpoint()
            return
        }

        try {
            // Updating keeps the endpoint's ARN and its subscriptions. Enabled is set back to
            // true, since SNS can disable an endpoint whose token stopped working. The custom user
            // data is rewritten from extraFields.
            snsClient.setEndpointAttributes(SetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn)
                    .withAttributes(mapOf("Token" to token, "Enabled" to "true", "CustomUserData" to customUserData())))
            // The token is stored only once SNS has accepted it, so after a failed update the same
            // token is not skipped as unchanged next time.
            prefs.edit().putString(KEY_TOKEN, token).apply()
        } catch (e: Exception) {
            log(e)
        }
    }

    /**
     * Returns the endpoint ARN, creating the endpoint first when there is none yet.
     */
    @Synchronized
    private fun registerEndpoint(): String? {
        // Because the method is synchronized, concurrent callers wait here, and those after the
        // first creation get the stored ARN instead of creating another endpoint.
        platformEndpointArn?.let { return it }

        return try {
            // A stored token is used first. Otherwise this thread blocks on the Firebase token
            // task, which must not happen on the main thread, and the fetched token is stored.
            val token = getToken(context)
                    ?: Tasks.await(FirebaseMessaging.getInstance().token)
                            .also { prefs.edit().putString(KEY_TOKEN, it).apply() }

            // The ARN is stored only after creation succeeds. Any failure, including the token
            // fetch, is logged and gives null.
            snsClient.createPlatformEndpoint(CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(appId)
                    .withToken(token)
                    .withCustomUserData(customUserData()))
                    .endpointArn
                    .also { prefs.edit().putString(KEY_ENDPOINT_ARN, it).apply() }
        } catch (e: Exception) {
            log(e)
            null
        }
    }

    /**
     * Turns extraFields into a JSON object string; an empty map gives an empty JSON object.
     */
    private fun customUserData() = JSONObject(extraFields as Map<*, *>).toString()

    private fun log(e: Exception) {
        ServiceProvider.get(LoggingService::class.java).log(this, e)
    }

    class Builder {
        private var context: Context? = null
        private var appId: String? = null
        private var identityPoolId: String? = null
        private var senderId: String? = null
        private var extraFields = HashMap<String, String>()
        private var region = Regions.DEFAULT_REGION

        /**
         * Only the application context is kept, so the long-lived manager does not hold an
         * activity.
         */
        fun withContext(context: Context) = apply { this.context = context.applicationContext }

        /**
         * The ARN of the SNS platform application.
         */
        fun forAppId(appId: String) = apply { this.appId = appId }

        fun forIdentityPoolId(identityPoolId: String) = apply { this.identityPoolId = identityPoolId }

        /**
         * The FCM sender of the tokens; the token itself comes from the app's Firebase messaging.
         */
        fun forSenderId(senderId: String) = apply { this.senderId = senderId }

        /**
         * Stored on the endpoint as its custom user data (JSON).
         */
        fun forExtraFields(extraFields: HashMap<String, String>) = apply { this.extraFields = extraFields }

        fun forRegion(region: Regions) = apply { this.region = region }

        fun build(): IAmazonSnsManager {
            // Context, appId and identityPoolId must have been set, or the !! operators throw
            // NullPointerException here.
            val manager = AmazonSnsManager(context!!, appId!!, identityPoolId!!, extraFields, region)
            // The manager hears of new tokens like any other push listener.
            MSPnsAbstractionLayer.addPnsListener(manager)
            return manager
        }
    }

    companion object {
        private const val PREFS_NAME = "co.selrania.android.mssns"
        private const val KEY_TOKEN = "token"
        private const val KEY_ENDPOINT_ARN = "endpoint_arn"
        private const val PROTOCOL_APPLICATION = "application"
    }
}
