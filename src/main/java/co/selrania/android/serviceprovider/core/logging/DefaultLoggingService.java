/*
 * Writes text at debug level and errors at error level to Logcat. When built muted, it drops every
 * call.
 */
package co.selrania.android.serviceprovider.core.logging;

import android.util.Log;

/**
 * Writes to Logcat, unless muted.
 */
public class DefaultLoggingService implements LoggingService {
    private static final String TAG = "LoggingService";

    private final boolean mMuted;

    public DefaultLoggingService(boolean muted) {
        mMuted = muted;
    }

    @Override
    public void log(String message) {
        log(TAG, message);
    }

    @Override
    public void log(Object tag, String message) {
        // String.valueOf turns a null message into the text "null".
        if (!mMuted) Log.d(tagOf(tag), String.valueOf(message));
    }

    @Override
    public void log(Object tag, Throwable error) {
        // The error's message becomes the log line, and the error itself is passed along so its
        // stack trace is logged. A null error logs "null".
        if (!mMuted) Log.e(tagOf(tag), String.valueOf(error != null ? error.getMessage() : null), error);
    }

    private static String tagOf(Object tag) {
        // A null tag uses TAG, a String is used as given, and any other object gives its class's
        // simple name, so an instance of class Foo logs under "Foo".
        if (tag == null) return TAG;
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }
}
