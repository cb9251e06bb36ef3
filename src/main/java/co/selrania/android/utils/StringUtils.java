package co.selrania.android.utils;

import java.util.Collection;

public class StringUtils {

    /**
     * Wraps each piece in prefix and suffix and joins them with glue, e.g. 'a', 'b'.
     */
    public static String implode(Collection<String> pieces, String glue, String prefix, String suffix) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String piece : pieces) {
            if (!first) {
                result.append(glue);
            }
            first = false;
            result.append(prefix).append(piece).append(suffix);
        }
        return result.toString();
    }
}
