/*
 * Wraps one push message's key-value data. getMap returns the very map that was passed in, not a
 * copy.
 */
package co.selrania.android.pnssdk;

import java.util.Map;

/**
 * The data payload of one push message.
 */
public class PnsMessage {
    private final Map<String, String> mMap;

    public PnsMessage(Map<String, String> map) {
        mMap = map;
    }

    public Map<String, String> getMap() {
        return mMap;
    }
}
