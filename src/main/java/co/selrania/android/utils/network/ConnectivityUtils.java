/*
 * Checks the device's active network, using the older NetworkInfo calls, whose deprecation warning
 * is suppressed.
 */
package co.selrania.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    /**
     * True when the device has a connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // There is no active network at all, for example in airplane mode, when
        // getActiveNetworkInfo returns null. Being connected does not show that the internet is
        // reachable.
        return network != null && network.isConnected();
    }
}
