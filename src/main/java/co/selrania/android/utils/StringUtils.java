/*
 * Joins strings with a separator, wrapping each piece in a prefix and suffix. An empty collection
 * gives "".
 */
package co.selrania.android.utils;

import java.util.Collection;

public class StringUtils {

    /**
     * Wraps each piece in prefix and suffix and joins them with glue, e.g. pieces a, b with glue
     * ", " and prefix and suffix "'" give 'a', 'b'.
     */
    public static String implode(Collection<String> pieces, String glue, String prefix, String suffix) {
        StringBuilder result = new StringBuilder();
        for (String piece : pieces) {
            // Glue is added only once the result is non-empty. So when the first wrapped piece is
            // empty, as with pieces "" and "b" and no prefix or suffix, the next piece gets no
            // glue and the result is "b".
            if (result.length() > 0) result.append(glue);
            result.append(prefix).append(piece).append(suffix);
        }
        return result.toString();
    }
}
