/*
 * Opens the profile module's favourites and settings screens in an app that starts only the
 * identity providers. Each test syncs the line-up first. It checks the bookmarked performances
 * grouped by day, the empty state, the settings sections and the language row. A final test runs a
 * locale change through to the screens showing synced translations. Restring's locale is set back
 * to the device default after every test, because one test switches the app to Dutch.
 */
package com.briterio.profile

import android.app.LocaleManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.LocaleList
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.briterio.StandInApi
import com.briterio.listRows
import com.briterio.openScreen
import com.briterio.syncLineup
import com.briterio.TestCoreApp
import com.briterio.base.CoreApp
import com.briterio.base.Modules
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.identityproviders.view.ProfileIntakeActivity
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.shownTexts
import com.briterio.toa.TranslationsOverAirService
import dev.b3nedikt.restring.Restring
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = ProfileTest.ProfileApp::class)
class ProfileTest {

    /** The app with its identity providers, as BriterioApp starts them. */
    class ProfileApp : TestCoreApp() {
        override val identityProviders get() = arrayOf("SpotifyIdentityProvider", "ProfileIdentityProvider")
        override fun onCreate() = IdentityProviderManager.initialize(this)
    }

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app
    private lateinit var activity: AppCompatActivity
    private val favorites get() = DataProviders.from(app).get(FavoritesDataProvider::class.java)

    @Before
    fun sync() {
        // Core, permissions and privacy are added so that settings shows their rows beside the
        // profile's.
        app.modules += listOf(Modules.CORE, Modules.PERMISSIONS, Modules.PRIVACY)
        app.syncLineup()
    }

    @After
    fun deviceLocale() = Restring.setLocale(Locale.getDefault())

    /** Opens the link through the profile module, as the app does, and shows the screen. */
    private fun open(link: String): View {
        activity = app.openScreen(Modules.PROFILE, link, CoreActivity::class.java)!!
        // android.R.id.content is the activity's content root, where the whole screen is searched.
        return activity.findViewById<View>(android.R.id.content)!!
    }

    private fun rows(screen: View) = listRows(screen, R.id.favorites)

    private fun languageRow(settings: View) = settings.findViewById<TextView>(R.id.txtCurrentLocale)!!

    @Test
    fun myEventListsTheBookmarkedPerformancesByDayAndARowOpensTheArtist() {
        // The performances are bookmarked out of order. The list is expected to sort them by day
        // and time and put a day header before each group.
        listOf(1004, 1002, 1001).forEach { favorites.setBookmarkedPerformance(it, true) }
        val rows = rows(open("briterioexample://favourites#performances"))
        assertEquals(listOf("Friday", "The Lanterns", "Saturday", "The Lanterns (acoustic)", "Northbound Echo"), rows.map { shownTexts(it)[0] })

        // Row 4 is Northbound Echo, performance 1004. Tapping it records artist 103's link, with
        // the performance id as tracking.id.
        rows[4].performClick()
        val opened = app.opened.last()
        assertEquals("artists/103", opened.host + opened.path)
        assertEquals("1004", opened.getQueryParameter("tracking.id"))
    }

    @Test
    fun withoutBookmarksMyEventShowsTheEmptyState() {
        val screen = open("briterioexample://favourites")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyContainer)!!.visibility)
        assertEquals("No favourites", shownTexts(screen.findViewById<View>(R.id.emptyContainer)!!)[0])
        assertEquals(View.GONE, screen.findViewById<View>(R.id.favorites)!!.visibility)
    }

    @Test
    fun settingsListsTheModulesRowsTheProvidersTogglesAndTheAppVersion() {
        val texts = shownTexts(open("briterioexample://settings"))
        // sections in the order of their rows: core's language and the permissions (9-12), the toggles (100), privacy (500)
        assertEquals(listOf("System settings", "Social", "Privacy"), texts.filter { it in listOf("System settings", "Social", "Privacy") })
        // The version line shown at the end of the settings is expected to read "1.2.0 (abc1234)".
        assertTrue(texts.containsAll(listOf("Settings", "Create a profile", "EN", "Spotify", "Connect Spotify for music tips.", "1.2.0 (abc1234)")))
        // its Edit profile screen shows the intake's form, light text, on the intake card's dark ground
        val ground = Robolectric.buildActivity(ProfileIntakeActivity::class.java).setup().get().requireViewById<View>(R.id.container).background
        // A luminance below 0.2 on the 0 to 1 scale means the card's colour is dark.
        assertTrue(Color.luminance((ground as GradientDrawable).color!!.defaultColor) < 0.2f)
    }

    @Test
    fun languageRowShowsTheLocaleAndOpensTheSystemsAppLanguageScreen() {
        val row = languageRow(open("briterioexample://settings"))
        assertEquals("EN", row.text.toString())
        (row.parent as View).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, started.action)
        // A package: URI with this app's name opens the language screen for this app only.
        assertEquals("package:" + app.packageName, started.dataString)
    }

    @Test
    fun theChosenLanguageIsKeptAndTheScreensShowItsSyncedTranslations() {
        TranslationsOverAirService.init(app)
        // Through reflection, the object's private api field is set to null after init and before
        // refresh runs.
        TranslationsOverAirService::class.java.getDeclaredField("api").apply { isAccessible = true }.set(TranslationsOverAirService, null)
        TranslationsOverAirService.refresh()
        // the user picks Dutch on the system's app-language screen and comes back to the app
        app.getSystemService(LocaleManager::class.java)!!.applicationLocales = LocaleList.forLanguageTags("nl")
        // Coming back to the foreground copies the application locale into the "app" preferences
        // under PREF_USER_LOCALE.
        app.onAppEnterForeground()
        assertEquals("nl", app.getSharedPreferences("app", 0).getString(CoreApp.PREF_USER_LOCALE, null))

        // The translations arrive asynchronously, so the test polls every 50 ms for up to 10
        // seconds until Restring has the settings title. If they never arrive, the assertions
        // below fail instead of the test hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (Restring.getText(app.resources, R.string.settings_title) == null && System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        val settings = open("briterioexample://settings")
        // The language row shows the chosen locale's code in upper case.
        assertEquals("NL", languageRow(settings).text.toString())
        assertTrue(shownTexts(settings).containsAll(listOf("Instellingen", "Systeeminstellingen")))
    }
}
