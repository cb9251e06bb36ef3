/*
 * Declares the SNS push registration operations that AmazonSnsManager implements, plus the
 * subscription pair that listSubscriptions returns.
 */
package co.selrania.android.mssns.clients

import android.content.Context
import co.selrania.android.pnssdk.PnsListener

/**
 * Push registration with Amazon SNS: the device's platform endpoint and its topic subscriptions.
 * The calls reach the network: run them off the main thread.
 */
interface IAmazonSnsManager {

    /**
     * The ARN of this device's platform endpoint, or null until one is created.
     */
    val platformEndpointArn: String?

    fun addPnsMessageListener(listener: PnsListener)

    /**
     * The topic subscriptions of this device's endpoint; empty when they can't be read.
     */
    fun listSubscriptions(): List<SnsSubscription>

    /**
     * In AmazonSnsManager this creates the device's endpoint first if needed, and a failure throws
     * nothing and leaves no subscription.
     */
    fun subscribe(topicArn: String)

    fun unsubscribeSingle(subscriptionArn: String)

    /**
     * The last push token received, or null.
     */
    fun getToken(context: Context): String?
}

/**
 * Pairs the subscription ARN that unsubscribeSingle takes with the ARN of its topic.
 */
data class SnsSubscription(val subscriptionArn: String, val topicArn: String)
