/*
 * Turns on the app's push messaging service component at run time, only when the host is in Google
 * services mode.
 */
package co.selrania.android.mobileservices.pushes;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.core.enums.MSHostMode;
import co.selrania.android.pnssdk.msfcm.PnsMessagingService;

public class MSPushes {

    /**
     * Turns on the app's messaging service (declared disabled in the manifest) on a host with
     * Google services, so that pushes reach it only once the app has registered its listeners.
     * Needs MSCore.init first.
     */
    public static void registerAppMessagingService(PnsMessagingService service) {
        // On other host modes the component keeps its manifest state.
        if (MSCore.getServicesHostMode() != MSHostMode.GOOGLE_SERVICES) return;

        Context context = MSCore.getContext();
        // DONT_KILL_APP keeps the running process alive while the state changes. The new setting
        // persists across app restarts.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, service.getClass()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
