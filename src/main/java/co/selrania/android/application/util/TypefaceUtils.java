/*
 * Loads fonts from the app's assets by path and keeps each loaded one in a static map, so a path
 * is read from assets only once per process.
 */
package co.selrania.android.application.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts by their path in the app's assets, e.g. load(context, "fonts/Title-Bold.ttf").
 */
public class TypefaceUtils {
    /**
     * Guarded by load being synchronized on the class; failed loads are not stored, so a bad path
     * is tried again on every call.
     */
    private static final Map<String, Typeface> sCache = new HashMap<>();

    /**
     * Returns null when the font cannot be loaded.
     */
    public static synchronized Typeface load(Context context, String fontName) {
        Typeface typeface = sCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (RuntimeException e) {
                return null;
            }
            sCache.put(fontName, typeface);
        }
        return typeface;
    }
}
