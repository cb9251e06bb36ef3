/*
 * Carries one navigation request from route matching to its destination. The source and options
 * stay mutable so they can be set when the request is run. The URI, match and navigator are fixed
 * at construction.
 */
package co.selrania.android.navigation;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * One navigation request: the URI, the route match it produced, and the caller with its options,
 * which are filled in when the request is carried out.
 */
public class Request {
    public Context requestSource;
    public Map<String, Object> requestOptions;
    public final Uri uri;
    public final RouteMatchResult matchResult;
    public final Navigator navigator;

    public Request(Context requestSource, Map<String, Object> requestOptions, Uri uri, RouteMatchResult matchResult, Navigator navigator) {
        this.requestSource = requestSource;
        this.requestOptions = requestOptions;
        this.uri = uri;
        this.matchResult = matchResult;
        this.navigator = navigator;
    }
}
