/*
 * Crash-reporting contract. FirebaseCrashlyticsService implements it and needs start() to run
 * first.
 */
package co.selrania.android.serviceprovider.core.crashlogging;

public interface CrashLoggingService {

    void start();

    void logException(Throwable throwable);

    void log(String message);

    void set(String key, String value);
}
