/*
 * Holds process-wide state for the mobile-services layer in static fields that init sets: the
 * application context and which services stack is present. The mode is GOOGLE_SERVICES only when
 * Google Play services report success, and NONE for any other result, such as missing or outdated
 * services.
 */
package co.selrania.android.mobileservices.core;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import co.selrania.android.mobileservices.core.enums.MSHostMode;

public class MSCore {
    private static Context sContext;
    private static MSHostMode sHostMode;

    /**
     * Detects which mobile-services stack the device has; call it before getServicesHostMode.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(sContext);
        sHostMode = result == ConnectionResult.SUCCESS ? MSHostMode.GOOGLE_SERVICES : MSHostMode.NONE;
    }

    /**
     * Null until init has run.
     */
    public static MSHostMode getServicesHostMode() {
        return sHostMode;
    }

    public static Context getContext() {
        return sContext;
    }
}
