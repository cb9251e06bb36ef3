package com.briterio.search

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.base.R
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.search.view.SearchActivity
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files

/**
 * The search screen over the stand-in's content, as the search buttons open it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class SearchTest {
    // A copy of the stand-in's data in which the album "Backstage" is left out of the search
    private val data = Files.createTempDirectory("standin").toFile().also { dir ->
        File("stubs/data").copyRecursively(dir)
        // Only the last "show_in_search": true in albums.json is switched to false, and the rest
        // of the file is kept as it is. The 22 skipped characters are the length of the matched
        // text. The text has to be present: otherwise lastIndexOf gives -1 and substring throws.
        File(dir, "events/example-festival/editions/example-edition-2024/albums.json").apply {
            writeText(readText().let { it.substring(0, it.lastIndexOf("\"show_in_search\": true")) +
                    "\"show_in_search\": false" + it.substring(it.lastIndexOf("\"show_in_search\": true") + 22) })
        }
    }

    @get:Rule
    val api = StandInApi(data.toPath())

    private val providers get() = DataProviders.from(api.app)

    @Before
    fun syncContent() {
        try {
            // Picasso allows its singleton to be set only once per process, so from the second
            // test onward the IllegalStateException is expected and ignored.
            Picasso.setSingletonInstance(Picasso.Builder(api.app).build())
        } catch (alreadySet: IllegalStateException) {
        }
        deleteContent()
        providers.get(ArtistDataProvider::class.java).sync()
        providers.get(StageDataProvider::class.java).sync()
        providers.get(PoiDataProvider::class.java).sync()
        providers.get(PracticalDataProvider::class.java).sync()
        providers.get(AlbumDataProvider::class.java).sync()
        providers.get(PlaylistDataProvider::class.java).sync()
    }

    // the database outlives a test: another test's content is dropped before and this test's after
    @After
    fun deleteContent() {
        providers.get(ArtistDataProvider::class.java).deleteAll()
        providers.get(StageDataProvider::class.java).deleteAll()
        providers.get(PoiDataProvider::class.java).deleteAll()
        providers.get(PracticalDataProvider::class.java).deleteAll()
        providers.get(AlbumDataProvider::class.java).deleteAll()
        providers.get(PlaylistDataProvider::class.java).deleteAll()
    }

    /**
     * A null context leaves the search unrestricted. setup() takes the activity through create,
     * start and resume, so its views exist.
     */
    private fun open(context: String? = null): SearchActivity = Robolectric.buildActivity(SearchActivity::class.java,
        Intent(api.app, SearchActivity::class.java).putExtra(CoreFragment.EXTRA_SEARCH_CONTEXT, context)).setup().get()

    /** The rows shown for the query, as "type: title". */
    private fun SearchActivity.search(query: String): List<String> {
        // Setting the text starts the search; the idle lets the results reach the list before its
        // rows are read.
        findViewById<EditText>(R.id.edit_query)!!.setText(query)
        shadowOf(getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.recyclerview)!!
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.txt_subtitle)!!.text.toString() + ": " + it.findViewById<TextView>(R.id.txt_title)!!.text
        }
    }

    /**
     * True only when the "no results" text is visible.
     */
    private val SearchActivity.empty get() = findViewById<View>(R.id.txt_empty)!!.visibility == View.VISIBLE

    @Test
    fun aQueryListsTheMatchesOfEachTypeWithTheirRows() {
        val search = open()
        assertEquals(listOf("Artist: The Lanterns"), search.search("lantern"))
        // "Tent" matches both a stage and a place, and the results list the stage first.
        assertEquals(listOf("Stage: The Tent", "Place: The Tent"), search.search("Tent"))
        assertEquals(listOf("Page: Opening hours"), search.search("Opening"))
        assertEquals(listOf("Album: Friday in pictures"), search.search("Friday"))
        assertEquals(listOf("Playlist: Warm-up"), search.search("Warm"))
        // An album kept out of the search
        assertEquals(emptyList<String>(), search.search("Backstage"))
    }

    @Test
    fun aResultOpensItsScreen() {
        val search = open()
        search.search("Lanterns")
        search.findViewById<RecyclerView>(R.id.recyclerview)!!.getChildAt(0).performClick()
        // An artist result opens the artist screen tagged with search as its source; a place opens
        // its spot on the map screen.
        assertEquals(Uri.parse("briterioexample://artists/101?tracking=search"), api.app.opened.last())
        search.search("First aid")
        search.findViewById<RecyclerView>(R.id.recyclerview)!!.getChildAt(0).performClick()
        assertEquals(Uri.parse("briterioexample://dynamicmap/1/poi/203"), api.app.opened.last())
    }

    @Test
    fun noMatchShowsTheEmptyStateAndAnEmptyQueryNothing() {
        val search = open()
        // A query with no match shows the empty text.
        assertEquals(emptyList<String>(), search.search("O'Brien"))
        assertEquals(true, search.empty)
        // A blank query gives no rows, and unlike a query with no match it does not show the empty
        // text.
        assertEquals(emptyList<String>(), search.search(" "))
        assertEquals(false, search.empty)
    }

    @Test
    fun theScreensSearchContextLimitsTheResultsToItsType() {
        // The search context keeps the results to one type, so the same query gives only the place
        // or only the stage.
        assertEquals(listOf("Place: The Tent"), open("poi").search("Tent"))
        assertEquals(listOf("Stage: The Tent"), open("stage").search("Tent"))
    }
}
