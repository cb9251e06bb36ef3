/*
 * Holds ISO-8601 date-time text and converts between that text and Calendar. Formatting writes
 * whole seconds with the calendar's own offset. Parsing matches a regex, builds a strict calendar
 * in the text's offset zone, and forces field validation before returning, so bad input fails with
 * a ParseException. now() formats the current moment through the same formatter.
 */
package co.selrania.android.orm.type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO-8601 date-time text, e.g. "2024-07-12T18:30:00+02:00".
 */
public class ISO8601Date {
    /**
     * Stored exactly as given. It is neither parsed nor checked here, and toString returns it
     * unchanged.
     */
    private final String mValue;

    public ISO8601Date(String value) {
        mValue = value;
    }

    /**
     * The current time as ISO-8601 text in the device's zone.
     */
    public static String now() {
        // Calendar.getInstance takes the current moment in the device's default zone, so the text
        // carries that zone's offset.
        return ISO8601.fromCalendar(Calendar.getInstance());
    }

    @Override
    public String toString() {
        return mValue;
    }

    public static class ISO8601 {
        // date 'T' hh:mm[:ss[.fraction]] then Z, +hh:mm, +hhmm or +hh
        private static final Pattern FORMAT = Pattern.compile(
                "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?(Z|[+-]\\d{2}(?::?\\d{2})?)");

        /**
         * Formats the calendar's instant in the calendar's zone, e.g. "2024-07-12T18:30:00+02:00"
         * ("Z" for UTC).
         */
        public static String fromCalendar(Calendar calendar) {
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // meant to be shared between threads. Locale.US keeps the digits ASCII on any device
            // locale. Milliseconds are dropped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            format.setTimeZone(calendar.getTimeZone());
            return format.format(calendar.getTime());
        }

        /**
         * Parses the text into a calendar whose zone is the text's offset.
         */
        public static Calendar toCalendar(String iso8601) throws ParseException {
            // Leading and trailing blanks are trimmed before matching. A null input gets the same
            // ParseException as text that does not match.
            Matcher m = iso8601 == null ? null : FORMAT.matcher(iso8601.trim());
            if (m == null || !m.matches()) {
                throw new ParseException("Not an ISO-8601 date-time: " + iso8601, 0);
            }
            String offset = m.group(8);
            // Group 8 is the offset. "Z" maps to UTC; any other offset becomes a custom zone ID
            // such as "GMT+02:00".
            TimeZone zone = TimeZone.getTimeZone("Z".equals(offset) ? "UTC" : "GMT" + normalizeOffset(offset));

            Calendar calendar = Calendar.getInstance(zone, Locale.US);
            // Without strict mode an out-of-range field would roll over, for example month 13
            // would become January of the next year, instead of failing.
            calendar.setLenient(false);
            // Clears every field, including milliseconds, which Calendar.getInstance otherwise
            // fills from the current time.
            calendar.clear();
            // Calendar months count from 0, so "07" becomes 6. Seconds default to 0 when the text
            // omits them.
            calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                    m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
            if (m.group(7) != null) {
                // Takes the first three fraction digits as milliseconds, padding short fractions
                // with zeros. For example, "5" gives "500", which is 500 ms, and "123456" gives
                // 123 ms.
                calendar.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
            }
            try {
                // A strict calendar checks its fields only when it computes the time, so this call
                // makes bad fields fail here rather than at the caller's first use.
                calendar.getTimeInMillis();
            } catch (IllegalArgumentException e) {
                // a field out of range, e.g. month 13
                throw new ParseException("Not an ISO-8601 date-time: " + iso8601, 0);
            }
            return calendar;
        }

        // "+02" and "+0200" become "+02:00"
        private static String normalizeOffset(String offset) {
            // "+02" yields digits "0200" and returns "+02:00"; "-0530" returns "-05:30"; "+05:30"
            // comes back as it was.
            String digits = offset.substring(1).replace(":", "");
            if (digits.length() == 2) {
                digits += "00";
            }
            return offset.charAt(0) + digits.substring(0, 2) + ":" + digits.substring(2);
        }
    }
}
