/*
 * Base for push-service layers. All instances and subclasses share one static listener list, so a
 * message or token change from any layer reaches every listener added through addPnsListener.
 */
package co.selrania.android.pnssdk;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the push-service layers. Messages and token changes of any layer reach every added
 * listener.
 */
public abstract class MSPnsAbstractionLayer {
    /**
     * This list type lets dispatch iterate while other threads add listeners, without a
     * ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<PnsListener> sListeners = new CopyOnWriteArrayList<>();

    public static void addPnsListener(PnsListener listener) {
        // A listener added twice is still called only once, and null is ignored.
        if (listener != null) sListeners.addIfAbsent(listener);
    }

    public abstract void refreshToken(Context context);

    public abstract String getSenderId();

    @Deprecated
    public abstract String getToken(Context context);

    public void onTokenChanged(String token) {
        // Listeners run on the caller's thread in the order they were added. A listener that
        // throws stops the loop, so the listeners after it are not called.
        for (PnsListener listener : sListeners) listener.onTokenChanged(token);
    }

    public void onMessageReceived(PnsMessage message) {
        for (PnsListener listener : sListeners) listener.onMessageReceived(message);
    }
}
