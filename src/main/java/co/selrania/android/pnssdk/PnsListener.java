/*
 * Callback that receives push messages and token changes dispatched by MSPnsAbstractionLayer.
 */
package co.selrania.android.pnssdk;

public interface PnsListener {

    void onMessageReceived(PnsMessage message);

    /**
     * @param token the new push token, or null
     */
    void onTokenChanged(String token);
}
