/*
 * Checks ISO8601Date.ISO8601 in both directions. toCalendar turns text with an offset or Z into a
 * Calendar whose instant and zone come from that text. fromCalendar writes the text back with a
 * colon in the offset, and text that is not a full date-time of this form raises ParseException.
 */
package co.selrania.android.orm.type

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.ParseException
import java.util.TimeZone

class ISO8601DateTest {

    @Test
    fun parsesOffsetsIntoTheCalendarZone() {
        val cal = ISO8601Date.ISO8601.toCalendar("2024-07-12T18:30:00+02:00")
        assertEquals(1720801800000L, cal.timeInMillis)
        // The calendar keeps the zone written in the text: +02:00 is a raw offset of 7,200,000 ms.
        assertEquals(2 * 3600 * 1000, cal.timeZone.rawOffset)
        // the API's compact form
        assertEquals(1720801800000L, ISO8601Date.ISO8601.toCalendar("2024-07-12T18:30:00+0200").timeInMillis)
        // The text is written in the calendar's own zone, so it comes back as it was read, with
        // the colon.
        assertEquals("2024-07-12T18:30:00+02:00", ISO8601Date.ISO8601.fromCalendar(cal))
    }

    @Test
    fun parsesZAsUtc() {
        val cal = ISO8601Date.ISO8601.toCalendar("2024-07-12T16:30:00Z")
        // 16:30 Z is the same instant as 18:30 at +02:00, so it gives the same milliseconds.
        assertEquals(1720801800000L, cal.timeInMillis)
        assertEquals(0, cal.timeZone.getOffset(cal.timeInMillis))
        cal.timeZone = TimeZone.getTimeZone("Europe/Amsterdam")
        // Changing the zone changes how the time is shown, but not the instant.
        assertEquals(1720801800000L, cal.timeInMillis)
    }

    @Test
    fun rejectsInvalidText() {
        // These lack a time, use a space instead of T, have month 13, or are not a date at all.
        for (text in listOf("", "2024-07-12", "2024-07-12 18:30:00", "2024-13-12T18:30:00Z", "tomorrow")) {
            try {
                ISO8601Date.ISO8601.toCalendar(text)
                // The AssertionError is not a ParseException, so it escapes the catch and fails
                // the test.
                throw AssertionError("parsed $text")
            } catch (expected: ParseException) {
            }
        }
    }
}
