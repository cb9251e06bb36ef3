/*
 * Builds a regular expression from the pattern on every call and requires it to match the whole
 * URI.
 */
package co.selrania.android.navigation;

import android.net.Uri;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a URI against a route pattern. Each {name} placeholder takes one path segment (no '/',
 * '?' or '#'); the rest of the pattern must equal the URI. A query string or fragment after the
 * pattern is allowed.
 */
public class RouteMatcher {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^/{}]+)\\}");

    public RouteMatchResult matches(String uri, String pattern) {
        // A null URI or pattern gives null, the same result as a mismatch.
        if (uri == null || pattern == null) return null;

        List<String> keys = new Vector<>();
        StringBuilder regex = new StringBuilder();
        Matcher placeholder = PLACEHOLDER.matcher(pattern);
        int last = 0;
        while (placeholder.find()) {
            // Literal text is quoted, so a character such as '.' or '?' in the pattern matches
            // only itself.
            regex.append(Pattern.quote(pattern.substring(last, placeholder.start())));
            regex.append("([^/?#]+)");
            keys.add(placeholder.group(1));
            last = placeholder.end();
        }
        regex.append(Pattern.quote(pattern.substring(last))).append("(?:[?#].*)?");

        Matcher matcher = Pattern.compile(regex.toString()).matcher(uri);
        if (!matcher.matches()) return null;

        RouteMatchResult result = new RouteMatchResult();
        for (int i = 0; i < keys.size(); i++) {
            result.keys.add(keys.get(i));
            // Group i + 1 belongs to key i, and values are percent-decoded, so "a%20b" is stored
            // as "a b". A repeated name appears twice in keys, but the Bundle keeps only its last
            // value.
            result.values.putString(keys.get(i), Uri.decode(matcher.group(i + 1)));
        }
        return result;
    }
}
