/*
 * Turns activity lifecycle callbacks into app-level hooks for subclasses to override: first UI
 * creation, entering and leaving the foreground, and an install or upgrade check. onCreate
 * registers a private lifecycle tracker and then compares the package's version code with the one
 * saved in private preferences. The tracker shares three fields with the outer class: whether any
 * activity was created, whether the app is in front, and how many activities are started. All
 * hooks are empty here, so a subclass decides what each event does.
 */
package co.selrania.android.application.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Application base. It follows the activity lifecycles to tell when the UI side first starts and
 * when the app as a whole enters or leaves the foreground, and on start compares the installed
 * version code with the one stored on the previous start.
 */
public class Application extends android.app.Application {
    private static final String PREFS_NAME = "co.selrania.android.application";
    private static final String PREF_VERSION_CODE = "versionCode";

    private boolean mUiCreated;
    private boolean mInForeground;
    /**
     * Activities started minus activities stopped; the app counts as in front while this is above
     * 0.
     */
    private int mStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new LifecycleTracker());

        // Runs on every process start, but onUpgrade fires at most once per version change because
        // the new code is stored right after it.
        checkForUpgrade();
    }

    /**
     * Called once, when the first activity is created.
     */
    public void onCreateWithUi() {
    }

    /**
     * Called when an activity of the app becomes visible while none was.
     */
    public void onAppEnterForeground() {
    }

    /**
     * Called when the last visible activity of the app stops, other than for a configuration change.
     */
    public void onAppLeaveForeground() {
    }

    /**
     * Called on start when the installed version code differs from the stored one. A first install
     * reports an old version of 0.
     */
    public void onUpgrade(int oldVersion, int newVersion) {
    }

    private void checkForUpgrade() {
        int newVersion;
        try {
            newVersion = (int) PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info there is no version to compare, so onUpgrade is not called and
            // the stored value stays as it was.
            return;
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // 0 when nothing is stored yet, so a first install with version code 12 calls onUpgrade(0,
        // 12).
        int oldVersion = prefs.getInt(PREF_VERSION_CODE, 0);
        if (oldVersion != newVersion) {
            onUpgrade(oldVersion, newVersion);
            prefs.edit().putInt(PREF_VERSION_CODE, newVersion).apply();
        }
    }

    private class LifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // mUiCreated is never reset, so activities created later, even after all earlier ones
            // were destroyed, do not repeat onCreateWithUi.
            if (!mUiCreated) {
                mUiCreated = true;
                onCreateWithUi();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities++;
            if (!mInForeground) {
                mInForeground = true;
                onAppEnterForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities--;
            // A rotating activity stops and its new instance starts again: the app stays in front.
            if (mStartedActivities == 0 && !activity.isChangingConfigurations()) {
                // When the last stop is a rotation this is skipped, the flag stays true, and the
                // new instance's start finds it set, so no enter event fires either.
                mInForeground = false;
                onAppLeaveForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
