/*
 * Fans each of the three log calls out to every added service, in the order they were added.
 */
package co.selrania.android.serviceprovider.core.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every call on to each of the added logging services.
 */
public class ListLoggingService implements LoggingService {
    /**
     * This list type lets services be added on one thread while another thread is logging through
     * them.
     */
    private final List<LoggingService> mServices = new CopyOnWriteArrayList<>();

    public void add(LoggingService service) {
        // Null is ignored, but duplicates are kept, so a service added twice receives each call
        // twice.
        if (service != null) mServices.add(service);
    }

    @Override
    public void log(String message) {
        for (LoggingService service : mServices) service.log(message);
    }

    @Override
    public void log(Object tag, String message) {
        for (LoggingService service : mServices) service.log(tag, message);
    }

    @Override
    public void log(Object tag, Throwable error) {
        for (LoggingService service : mServices) service.log(tag, error);
    }
}
