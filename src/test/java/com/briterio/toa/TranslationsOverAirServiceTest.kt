package com.briterio.toa

import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.R
import dev.b3nedikt.restring.Restring
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class TranslationsOverAirServiceTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun refreshHandsTheFetchedTranslationsToRestring() {
        val app = api.app
        TranslationsOverAirService.init(app)
        // Built on the stand-in's client, not on one made before it started.
        TranslationsOverAirService::class.java.getDeclaredField("api").apply { isAccessible = true }
            .set(TranslationsOverAirService, null)
        // With Dutch set, the getText in the loop below stays null until the Dutch set has
        // arrived.
        Restring.setLocale(Locale("nl"))

        TranslationsOverAirService.refresh()

        // The supported locales ("en, nl") are fetched one after the other: the test ends when the last is in.
        val deadline = System.currentTimeMillis() + 10_000
        while (Restring.getText(app.resources, R.string.more_title) == null && System.currentTimeMillis() < deadline)
            // Sleeps 50 ms between checks; if the deadline passes, the loop ends and the assertion
            // below fails instead of hanging.
            Thread.sleep(50)
        assertEquals("Meer", Restring.getText(app.resources, R.string.more_title).toString())
        Restring.setLocale(Locale.ENGLISH)
        // No second refresh is made, so the English text must already have been stored by the same
        // refresh.
        assertEquals("More", Restring.getText(app.resources, R.string.more_title).toString())
    }
}
