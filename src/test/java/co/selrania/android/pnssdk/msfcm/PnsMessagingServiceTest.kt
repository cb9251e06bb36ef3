/*
 * Checks that a data message handed to PnsMessagingService reaches the listener registered with
 * AmazonSnsManager, with the message's extras turned into the message map. The manager is built
 * and the listener added before the service is set up. The delivery runs on the test thread, so
 * the assertions can read the list as soon as handleIntent returns.
 */
package co.selrania.android.pnssdk.msfcm

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import co.selrania.android.mssns.AmazonSnsManager
import co.selrania.android.pnssdk.PnsListener
import co.selrania.android.pnssdk.PnsMessage
import com.amazonaws.regions.Regions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PnsMessagingServiceTest {

    @Test
    fun receivedPushReachesTheRegisteredListenerWithItsData() {
        val received = mutableListOf<Map<String, String>>()
        // The builder needs these settings to build the manager; the test only uses the listener
        // it registers.
        AmazonSnsManager.Builder()
                .withContext(ApplicationProvider.getApplicationContext())
                .forAppId("arn:aws:sns:eu-west-1:000000000000:app/GCM/test")
                .forIdentityPoolId("eu-west-1:00000000-0000-0000-0000-000000000000")
                .forSenderId("0")
                .forExtraFields(HashMap())
                .forRegion(Regions.EU_WEST_1)
                .build()
                .addPnsMessageListener(object : PnsListener {
                    override fun onMessageReceived(message: PnsMessage) {
                        // Each message received adds its map, which holds the intent's extras as
                        // strings.
                        received.add(message.map)
                    }

                    override fun onTokenChanged(token: String?) {}
                })

        // As Firebase delivers a data message to the service.
        Robolectric.setupService(PnsMessagingService::class.java).handleIntent(
                Intent("com.google.android.c2dm.intent.RECEIVE")
                        .putExtra("google.message_id", "0:1")
                        .putExtra("id", "42")
                        .putExtra("title", "Doors open"))

        // single() also fails the test unless exactly one message arrived.
        assertEquals("42", received.single()["id"])
        assertEquals("Doors open", received.single()["title"])
    }
}
