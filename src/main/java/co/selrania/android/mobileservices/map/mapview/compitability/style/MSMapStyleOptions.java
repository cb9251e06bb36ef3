/*
 * Holds a map style as JSON text, either given directly or read from a raw resource as UTF-8.
 * GmsMSMap passes the text on to Google Maps.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.style;

import android.content.Context;

import androidx.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A map style: the JSON of a raw resource.
 */
public class MSMapStyleOptions {
    public final String json;

    public MSMapStyleOptions(String json) {
        this.json = json;
    }

    public static MSMapStyleOptions loadRawResourceStyle(Context context, @RawRes int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            // If read reports end of stream (-1), the length becomes zero instead of causing an
            // exception in the String constructor.
            return new MSMapStyleOptions(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read the map style " + resourceId, e);
        }
    }
}
