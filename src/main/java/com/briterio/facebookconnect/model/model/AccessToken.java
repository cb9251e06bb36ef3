/*
 * Holds an access and refresh token pair with lifetimes in seconds and a creation time in
 * milliseconds. It checks whether each part is present or still unexpired, and saves or loads
 * every field in SharedPreferences under keys matching the field names. RefreshToken carries only
 * the refresh token string copied from a full token. Expiry is measured from creationTimestamp, so
 * a loaded token keeps its original start time.
 */
package com.briterio.facebookconnect.model.model;

import android.content.SharedPreferences;

public class AccessToken {

    public static class RefreshToken {

        public String refresh_token;

        public static RefreshToken from(AccessToken token) {
            RefreshToken refresh = new RefreshToken();
            refresh.refresh_token = token.refresh_token;
            return refresh;
        }
    }

    public String access_token;
    public long expires_in;     // seconds
    public String token_type;
    public String scope;
    public String refresh_token;
    public long refresh_token_expires_in;   // seconds
    public long user_id;
    /**
     * Set to the current time in milliseconds at construction; load overwrites it with the stored
     * value, or 0 if none was saved.
     */
    public long creationTimestamp = System.currentTimeMillis();

    /**
     * The token exists
     */
    public boolean exists() {
        // A lifetime of zero counts as absent, matching the 0 defaults that load uses for missing
        // keys.
        return access_token != null && expires_in != 0 && refresh_token != null && refresh_token_expires_in != 0;
    }

    /**
     * The token has not expired.
     */
    public boolean isValid() {
        // Converts seconds to milliseconds. For example, a token created at 1,000,000 ms with
        // expires_in 3600 stays valid until just before 4,600,000 ms. A token loaded from empty
        // prefs has timestamp 0 and lifetime 0, so it is invalid.
        return creationTimestamp + expires_in * 1000 > System.currentTimeMillis();
    }

    /**
     * The refresh token has not expired.
     */
    public boolean isRefreshTokenValid() {
        return creationTimestamp + refresh_token_expires_in * 1000 > System.currentTimeMillis();
    }

    /**
     * commit writes synchronously and returns whether it succeeded, but that result is ignored
     * here.
     */
    public void save(SharedPreferences prefs) {
        prefs.edit()
                .putString("access_token", this.access_token)
                .putLong("expires_in", this.expires_in)
                .putString("token_type", this.token_type)
                .putString("scope", this.scope)
                .putString("refresh_token", this.refresh_token)
                .putLong("refresh_token_expires_in", this.refresh_token_expires_in)
                .putLong("user_id", this.user_id)
                .putLong("creationTimestamp", this.creationTimestamp)
                .commit();
    }

    public static AccessToken load(SharedPreferences prefs) {
        AccessToken token = new AccessToken();
        token.access_token = prefs.getString("access_token", null);
        token.expires_in = prefs.getLong("expires_in", 0);
        token.token_type = prefs.getString("token_type", null);
        token.scope = prefs.getString("scope", null);
        token.refresh_token = prefs.getString("refresh_token", null);
        token.refresh_token_expires_in = prefs.getLong("refresh_token_expires_in", 0);
        token.user_id = prefs.getLong("user_id", 0);
        // Restoring the stored timestamp keeps expiry relative to when the token was created, not
        // when it was loaded.
        token.creationTimestamp = prefs.getLong("creationTimestamp", 0);
        return token;
    }
}
