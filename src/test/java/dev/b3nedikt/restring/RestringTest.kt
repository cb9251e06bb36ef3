package dev.b3nedikt.restring

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.briterio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RestringTest {

    @Test
    fun wrappedContextServesPutStringsForTheCurrentLocaleOnly() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        Restring.init(app)
        Restring.putStrings(Locale.forLanguageTag("nl"), mapOf("app_name" to "Festival NL"))
        val wrapped = Restring.wrapContext(app)

        Restring.setLocale(Locale.forLanguageTag("nl"))
        assertEquals("Festival NL", wrapped.getString(R.string.app_name))
        assertEquals(app.getString(android.R.string.ok), wrapped.getString(android.R.string.ok))

        Restring.setLocale(Locale.forLanguageTag("fr"))
        assertEquals(app.getString(R.string.app_name), wrapped.getString(R.string.app_name))
    }
}
