/*
 * Checks URL routing in two parts. RouteMatcher compares a URL with a pattern segment by segment
 * and returns the placeholder names and their decoded values. Navigator finds the @Route methods
 * of a registered object, matches an opened Uri against their patterns and calls the matching
 * method with arguments fitted to its parameters. Destination records each call in calls, so a
 * test can see which methods ran, with what and in what order. open returns the called method's
 * boolean, false when nothing matches, and an interceptor can stop the call.
 */
package co.selrania.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    /**
     * Each route method appends one line to calls and returns whether it handled the link. The
     * five methods cover the call forms: no parameters, a Request, placeholder Strings, and a
     * Request followed by Strings.
     */
    static class Destination {
        final List<String> calls = new Vector<>();

        @Route(url = "app://home")
        boolean home() {
            calls.add("home");
            return true;
        }

        @Route(url = "app://news/{id}")
        boolean news(Request request) {
            // The Request carries the match values and the requestSource, which the test expects
            // to be the Context that was passed to open.
            calls.add("news " + request.matchResult.values.getString("id") + " " + request.requestSource);
            return true;
        }

        /**
         * The String parameters are filled from the placeholders in pattern order, so stages/fri/7
         * gives day fri and id 7.
         */
        @Route(url = "app://stages/{day}/{id}")
        boolean stage(String day, String id) {
            calls.add("stage " + day + " " + id);
            return true;
        }

        /**
         * A Request parameter comes first and the placeholder Strings follow; request.uri is the
         * Uri that was opened, printed in full.
         */
        @Route(url = "app://maps/{map}/poi/{id}")
        boolean poi(Request request, String map, String id) {
            calls.add("poi " + map + " " + id + " " + request.uri);
            return true;
        }

        /**
         * One method serves two patterns, and it returns false so the test can see a match that is
         * refused.
         */
        @Route(url = {"app://artists/{id}", "app://artists/{id}/{tab}"})
        boolean refuses(String id) {
            calls.add("refuses " + id);
            return false;
        }
    }

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void routeMatcherTakesOneSegmentPerPlaceholder() {
        RouteMatcher matcher = new RouteMatcher();

        // The query is ignored and each value is percent-decoded, so a%20b becomes "a b"; keys
        // keeps the pattern's placeholder order.
        RouteMatchResult result = matcher.matches("app://maps/3/poi/a%20b?x=1", "app://maps/{map}/poi/{id}");
        assertEquals(List.of("map", "id"), result.keys);
        assertEquals("3", result.values.getString("map"));
        assertEquals("a b", result.values.getString("id"));

        // A placeholder takes exactly one non-empty segment, and the URL must have no segments
        // beyond the pattern's, so each of these three gives null.
        assertNull(matcher.matches("app://maps/3/4/poi/5", "app://maps/{map}/poi/{id}"));
        assertNull(matcher.matches("app://maps/3/poi/", "app://maps/{map}/poi/{id}"));
        assertNull(matcher.matches("app://home/more", "app://home"));
    }

    @Test
    public void opensTheMethodOfEachCallForm() {
        Destination destination = new Destination();
        Navigator navigator = new Navigator();
        navigator.registerDestination(destination);

        assertTrue(navigator.open(context, Uri.parse("app://home")));
        assertTrue(navigator.open(context, Uri.parse("app://news/12")));
        assertTrue(navigator.open(context, Uri.parse("app://stages/fri/7")));
        assertTrue(navigator.open(context, Uri.parse("app://maps/3/poi/9")));

        // The order of calls follows the order of the opens; news adds the Context, and poi adds
        // the full Uri.
        assertEquals(List.of("home", "news 12 " + context, "stage fri 7", "poi 3 9 app://maps/3/poi/9"), destination.calls);
    }

    @Test
    public void falseWhenNoMethodHandlesOrAnInterceptorVetoes() {
        Destination destination = new Destination();
        Navigator navigator = new Navigator();
        navigator.registerDestination(destination);

        // The one-String method matches only the pattern with one placeholder, and refuses it.
        assertFalse(navigator.open(context, Uri.parse("app://artists/5/bio")));
        // The one-placeholder pattern matches here, and its method runs and returns false, which
        // shows up as "refuses 5" in calls.
        assertFalse(navigator.open(context, Uri.parse("app://artists/5")));
        // No pattern matches, so no method runs.
        assertFalse(navigator.open(context, Uri.parse("app://unknown")));

        // An interceptor that returns null stops the call, so home is never reached and open
        // returns false.
        navigator.addCallInterceptor(option -> null);
        assertFalse(navigator.open(context, Uri.parse("app://home")));

        // Only the refusing method ran; the vetoed home call left no trace.
        assertEquals(List.of("refuses 5"), destination.calls);
    }
}
