/*
 * Picks one image URL out of a map from rendition-width keys to URLs. Each key is parsed as a
 * width, and a key that is not a number is treated as the largest possible width. One pass over
 * the entries tracks both the narrowest rendition wide enough for the request and the widest
 * rendition overall. The first is returned when it exists, otherwise the second.
 */
package co.selrania.android.orm.type;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The renditions of one image, read from the API's image object: rendition width (in pixels) to
 * URL, e.g. {"320": "https://…/a_320.jpg", "1080": "https://…/a_1080.jpg"}. A key that is not a
 * number (such as "original") counts as wider than every numbered rendition.
 */
public class ImageSet extends HashMap<String, String> {

    /**
     * The URL of the narrowest rendition at least widthPx wide, or of the widest one when none is
     * that wide; -1 asks for the widest (the original). Null when the set is empty.
     */
    public String getUrl(int widthPx) {
        String best = null;
        long bestWidth = 0;
        String widest = null;
        long widestWidth = -1;
        // Take keys "320", "1080" and "original". A request for 500 returns the 1080 URL, a
        // request for 2000 returns the original, and -1 leaves best null so the widest, the
        // original, is returned. Between keys of equal width, the first one in map iteration order
        // wins.
        for (Map.Entry<String, String> rendition : entrySet()) {
            long width = widthOf(rendition.getKey());
            if (width > widestWidth) {
                widest = rendition.getValue();
                widestWidth = width;
            }
            // A request for 0 accepts every non-negative width, so it returns the narrowest
            // rendition.
            if (widthPx >= 0 && width >= widthPx && (best == null || width < bestWidth)) {
                best = rendition.getValue();
                bestWidth = width;
            }
        }
        return best != null ? best : widest;
    }

    /**
     * As {@link #getUrl(int)}; widthPx is already in pixels for this context's screen.
     */
    public String getUrl(Context context, int widthPx) {
        return getUrl(widthPx);
    }

    private static long widthOf(String key) {
        try {
            // The key is trimmed first, so " 320" still counts as 320.
            return Long.parseLong(key.trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }
}
