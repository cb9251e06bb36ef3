/*
 * Gives callers one hook to reroute or block navigation before a destination method runs.
 */
package co.selrania.android.navigation;

/**
 * Sees every navigation option before it is called; returns the option to call (the same or
 * another), or null to veto it.
 */
public interface CallInterceptor {
    NavigationOption intercept(NavigationOption option);
}
