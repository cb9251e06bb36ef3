/*
 * Tests the lineup module's day line-up, artist list, filters, favourites and row binding against
 * stages, artists and performances synced into the edition's database. Setup syncs edition, stages
 * and artists in that order, after deleting every Artist, Performance and Stage row. clear also
 * runs after each test, so rows never leak between tests. Screens open by link through the module
 * and replace one another in the activity's content, and the helpers read the shown tabs,
 * performance titles and artist names back as strings.
 */
package com.briterio.lineup

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briterio.StandInApi
import com.briterio.base.IModule
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Stage
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.DaySelectorView
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.lineup.artist.view.ArtistLineupView
import com.briterio.lineup.performance.view.PerformanceGridItemView
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.tutorial.view.TutorialView
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class LineupTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app
    private val activity by lazy { Robolectric.buildActivity(CoreActivity::class.java).setup().get() }

    /** The edition's database outlives a test: its line-up is that of this test alone. */
    @After
    fun clear() {
        // Deletes the rows of the three entity types the line-up reads. Other tables are left as
        // they are.
        val db = DatabaseStorage.get(app)
        listOf(Artist::class.java, Performance::class.java, Stage::class.java).forEach { db.getRepository(it).deleteAll() }
    }

    @Before
    fun sync() {
        // Clears again before syncing, so a run starts from the synced data alone even if the
        // previous one stopped before its @After.
        clear()
        // as the app's onCreate does; the first test's stays for the others
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
        DataProviders.from(app).get(EditionDataProvider::class.java).sync()
        DataProviders.from(app).get(StageDataProvider::class.java).sync()
        DataProviders.from(app).get(ArtistDataProvider::class.java).sync()
    }

    /** Opens the link through the lineup module, as the app does, and shows the screen. */
    private fun open(link: String): CoreFragment {
        val fragment = app.getModuleFeature("com.briterio.lineup", IModule::class.java)!!.open(activity, Uri.parse(link), null)!!
        // replace rather than add, so each open leaves only the newest screen in the content.
        // Several tests open screens one after another.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first in child order, keeping only shown, non-empty TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun pager(fragment: CoreFragment) = fragment.requireView().find<ViewPager>(R.id.pager)

    /**
     * The pager's page titles, one per stage tab.
     */
    private fun stageTabs(fragment: CoreFragment) = pager(fragment).adapter!!.let { a -> (0 until a.count).map { a.getPageTitle(it) } }

    /** The performance titles of the shown page of stages. */
    private fun performances(fragment: CoreFragment): List<String> {
        // Takes the pager child whose index equals currentItem as that page's RecyclerView.
        val page = pager(fragment).getChildAt(pager(fragment).currentItem) as RecyclerView
        return (0 until page.childCount).map { page.getChildAt(it).find<TextView>(R.id.txt_title).text.toString() }
    }

    /**
     * The artist list view of an artists screen.
     */
    private fun artists(fragment: CoreFragment) = fragment.requireView().find<ArtistLineupView>(R.id.explore_lineup)

    private fun artistNames(fragment: CoreFragment) = artists(fragment).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).find<TextView>(R.id.txt_title).text.toString() }
    }

    @Test
    fun lineupShowsTheDaysStagesAndPerformancesAndAnotherDayOnChoice() {
        val lineup = open("briterioexample://lineup")
        // An "All stages" tab comes before the day's stages.
        assertEquals(listOf("All stages", "Main Stage", "The Tent"), stageTabs(lineup))
        assertEquals(listOf("The Lanterns", "Mira Sol", "Paper Tigers"), performances(lineup))
        // One row text holds both the start time and the stage name.
        assertTrue(texts(lineup.requireView()).any { it.startsWith("05:30 PM") && it.endsWith("Main Stage") })

        // Position 1 is the second day of the selector.
        lineup.requireView().find<DaySelectorView>(R.id.dayselector).setSelection(1)
        idle()
        // After a day change, the performances page lives in the screen's single child fragment.
        assertEquals(listOf("Northbound Echo", "The Lanterns (acoustic)", "Paper Tigers"), performances(lineup.childFragmentManager.fragments.single() as CoreFragment))
        // a link's day is the one shown
        val saturday = open("briterioexample://lineup/2")
        assertEquals(1, saturday.requireView().find<DaySelectorView>(R.id.dayselector).selectedItemPosition)
    }

    @Test
    fun filterAndModeNarrowTheLineupAndTheArtists() {
        val rock = open("briterioexample://lineup?filter=rock")
        // The default mode is AND over comma-separated tags, so a single tag keeps only the
        // artists tagged rock.
        assertEquals(listOf("The Lanterns", "Paper Tigers"), performances(rock.childFragmentManager.fragments.single() as CoreFragment))
        assertEquals(listOf("The Lanterns", "Paper Tigers"), artistNames(open("briterioexample://artists?filter=rock")))
        // With mode=or, an artist matches either tag, which adds Mira Sol.
        assertEquals(listOf("The Lanterns", "Mira Sol", "Paper Tigers"), artistNames(open("briterioexample://artists?filter=rock,pop&mode=or")))
    }

    @Test
    fun artistsAreAGridOrAListAndTheFavouritesToggleShowsOnlyFavourites() {
        // The fragment after '#' picks the list type; "list" gives a non-grid layout manager.
        assertFalse(artists(open("briterioexample://artists#list")).layoutManager is GridLayoutManager)
        // an unknown type is no type: the screen falls back to the grid
        assertNull(ArtistLineupView.ListType.from("mosaic"))
        assertTrue(artists(open("briterioexample://artists#mosaic")).layoutManager is GridLayoutManager)
        val artists = open("briterioexample://artists")
        assertEquals(listOf("The Lanterns", "Mira Sol", "Northbound Echo", "Paper Tigers"), artistNames(artists))

        // the favourite button on a row favours the artist, which is then the only one in favourites
        artists(artists).getChildAt(1).find<View>(R.id.btnFavoriteArtist).performClick()
        idle()
        assertTrue(artists(artists).getChildAt(1).find<View>(R.id.btnFavoriteArtist).isSelected)
        val toolbar = artists.requireView().find<Toolbar>(R.id.toolbar)
        // The toolbar's favourite item switches the list to favourites only.
        artists.onMenuItemClick(toolbar.menu.findItem(R.id.btn_favorite))
        idle()
        assertEquals(listOf("Mira Sol"), artistNames(artists))
        // kept for the next start of the app
        val favorites = DataProviders.from(app).get(FavoritesDataProvider::class.java)
        // Emptying the in-memory ids and reloading them checks that the favourite was stored. 102
        // is Mira Sol, as the row link below confirms.
        favorites.favoriteArtistIds.clear()
        favorites.loadFavorites()
        assertTrue(favorites.isFavoritedArtist(102))

        // a row opens the artist's page
        artists(artists).getChildAt(0).performClick()
        assertEquals("artists/102", app.opened.last().let { it.host + it.path })
    }

    @Test
    fun aRowBoundAgainToAPerformanceWithoutArtistOrStageShowsNoneOfTheEarlierOneAndNoNull() {
        val performances = DatabaseStorage.get(app).getRepository(Performance::class.java)
        // A performance with both a stage and a date, bound first so its artist and stage text
        // could linger.
        val first = performances.findAll().first { it.stage_id != null && it.date_id != null }
        // A second, dated performance is renamed and pointed at artist and stage id 999, which the
        // test's name treats as absent.
        performances.addOrReplace(performances.findAll().first { it.id != first.id && it.date_id != null }
            .apply { name = "Surprise act"; artist_id = "999"; stage_id = "999" })
        val row = android.view.LayoutInflater.from(activity).inflate(R.layout.lineup_day_performance_listitem, null) as PerformanceGridItemView

        row.bind(first)
        // Rebinding the same row to the changed performance must clear what the first bind set.
        row.bind(performances.findAll().first { it.artist_id == "999" })
        assertEquals("Surprise act", row.find<TextView>(R.id.txt_title).text.toString())
        // No "null" may appear where an absent artist or stage name would go.
        assertFalse(row.find<TextView>(R.id.txt_info).text.contains("null"))
    }

    @Test
    fun tutorialShowsOnTheFirstVisitOnly() {
        // The first open shows the tutorial, and the second finds it already seen and gone.
        assertEquals(View.VISIBLE, open("briterioexample://lineup").requireView().find<TutorialView>(R.id.tutorialView).visibility)
        assertEquals(View.GONE, open("briterioexample://lineup").requireView().find<TutorialView>(R.id.tutorialView).visibility)
    }
}
