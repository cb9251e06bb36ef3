/*
 * Sends analytics messages to the Android debug log under one fixed tag, until setEnabled(false)
 * silences that output; logging starts switched on.
 */
package co.selrania.android.analytics;

import android.util.Log;

/**
 * A debug log of analytics events, which can be switched off.
 */
public class AnalyticsLogger {
    private static final String TAG = "Analytics";

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void log(String message) {
        if (mEnabled) Log.d(TAG, message);
    }
}
