/*
 * Looks up resource ids by name at run time through Resources.getIdentifier, limited to drawables
 * in the app's own package.
 */
package co.selrania.android.media.graphics;

import android.content.Context;

/**
 * Resources looked up by name.
 */
public class ResourceUtils {

    /**
     * The id of the drawable with this name in the app's package, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
