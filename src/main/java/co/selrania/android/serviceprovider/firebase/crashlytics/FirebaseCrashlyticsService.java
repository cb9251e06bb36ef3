/*
 * Sends crash logs, messages and custom keys to Firebase Crashlytics. start() makes sure a default
 * FirebaseApp exists and stores the Crashlytics instance that the other three calls use.
 */
package co.selrania.android.serviceprovider.firebase.crashlytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

/**
 * Crash logging through Firebase Crashlytics. start() must run before the other calls.
 */
public class FirebaseCrashlyticsService implements CrashLoggingService {
    private final Context mContext;
    private FirebaseCrashlytics mCrashlytics;

    public FirebaseCrashlyticsService(Context context) {
        // Keeping the application context means a service built from an activity does not hold
        // that activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void start() {
        // The app is initialized only when none exists yet, so calling start again, or after
        // Firebase has already started, does not initialize it a second time.
        if (FirebaseApp.getApps(mContext).isEmpty()) FirebaseApp.initializeApp(mContext);
        mCrashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void logException(Throwable throwable) {
        mCrashlytics.recordException(throwable);
    }

    @Override
    public void log(String message) {
        mCrashlytics.log(message);
    }

    @Override
    public void set(String key, String value) {
        mCrashlytics.setCustomKey(key, value);
    }
}
