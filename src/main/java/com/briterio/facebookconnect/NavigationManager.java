/*
 * Routes URIs whose host is intrologin to FacebookIntakeActivity and declines every other host.
 * handle builds the intent through getIntent and starts it, passing the options bundle when one is
 * given. It returns true only when it started an activity, so other navigation managers can take
 * the URIs it declines.
 */
package com.briterio.facebookconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.briterio.base.INavigationManager;
import com.briterio.facebookconnect.view.FacebookIntakeActivity;

public class NavigationManager implements INavigationManager {

    @Override
    public boolean handle(Context context, Uri uri, Bundle options, View... transitions) {
        String host = uri.getHost();
        if ("intrologin".equals(host)) {
            Intent intent = getIntent(context, uri, options);
            if (intent == null) return false;

            if (options != null) {
                context.startActivity(intent, options);
            }else{
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    @Override
    public Intent getIntent(Context context, Uri uri, Bundle options) {
        String host = uri.getHost();
        if ("intrologin".equals(host)) {
            Intent intent = new Intent(context, FacebookIntakeActivity.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // With SINGLE_TOP added, CLEAR_TOP reuses a running intake screen and clears the
            // activities above it, so no duplicate is stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            return intent;
        }
        return null;
    }

}
