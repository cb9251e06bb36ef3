/*
 * Logging contract with three calls: plain text, tagged text and a tagged error.
 */
package co.selrania.android.serviceprovider.core.logging;

public interface LoggingService {

    void log(String message);

    /**
     * @param tag a String, or the object that logs (its class name is then the tag)
     */
    void log(Object tag, String message);

    void log(Object tag, Throwable error);
}
