/*
 * Firebase calls these two methods on the service. Each incoming message's data map is wrapped in
 * a PnsMessage, and each new token is passed as is, both through a layer instance whose dispatch
 * reads the static listener list, so every added listener is reached.
 */
package co.selrania.android.pnssdk.msfcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import co.selrania.android.pnssdk.PnsMessage;

/**
 * Receives Firebase Cloud Messaging messages and tokens and hands them to the push listeners.
 */
public class PnsMessagingService extends FirebaseMessagingService {
    private final MSPnsAbstractionLayer mPnsLayer = new MSPnsAbstractionLayer();

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // getData holds only the message's data payload, so notification fields are not passed on.
        mPnsLayer.onMessageReceived(new PnsMessage(message.getData()));
    }

    @Override
    public void onNewToken(@NonNull String token) {
        mPnsLayer.onTokenChanged(token);
    }
}
