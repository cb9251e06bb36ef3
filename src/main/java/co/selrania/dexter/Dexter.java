/*
 * Keeps each module's options in a static map keyed by module id; configure, locked on the class,
 * replaces any options already stored under that id.
 */
package co.selrania.dexter;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug tools registry: each module's options, by module id.
 */
public class Dexter {
    private static final Map<String, Map<String, Object>> sModules = new HashMap<>();

    public static synchronized void configure(String moduleId, Map<String, Object> options) {
        sModules.put(moduleId, options);
    }
}
