/*
 * Binds a request to a destination that handles it. This base class keeps only the request, and
 * subclasses supply call, which reports whether the request was handled.
 */
package co.selrania.android.navigation;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A destination method able to handle a request; call() invokes it.
 */
public abstract class NavigationOption {
    public final Request request;

    public NavigationOption(Request request, Object destination, Method method) {
        this.request = request;
    }

    /**
     * Returns true when the destination handled the request.
     */
    public abstract boolean call(Context requestSource, Map<String, Object> requestOptions);
}
