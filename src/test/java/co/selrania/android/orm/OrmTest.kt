/*
 * Checks the ORM end to end against a Robolectric SQLite database. It covers many-to-one and
 * one-to-many relations, object columns stored as JSON with their pre-persist step, generated keys
 * written back into the object, and a column added to a table that already exists. Each test
 * writes entities through repositories from a BaseDatabaseManager and reads them back by id or by
 * search. The lazy db opens the database with the artist, performance and stage classes on first
 * use in each test instance, and JUnit creates a new instance for each test.
 */
package co.selrania.android.orm

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.type.ImageSet
import com.briterio.edition.model.database.entity.ApiTag
import com.briterio.edition.model.database.entity.Tags
import com.briterio.facebookconnect.model.database.entity.FriendFavorite
import com.briterio.facebookconnect.model.database.repository.FriendFavoriteRepository
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.SocialLinks
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.database.repository.ArtistRepository
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrmTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The manager opens the "orm-test" database with these entity classes, the first time a test
     * touches db.
     */
    private val db by lazy { BaseDatabaseManager(context, "orm-test", Artist::class.java, Performance::class.java, Stage::class.java) }

    /**
     * The artist and stage links are plain id strings, which is how the relations are stored.
     */
    private fun performance(id: Int, artistId: String, stageId: String) = Performance().apply {
        this.id = id; artist_id = artistId; stage_id = stageId
    }

    @Test
    fun manyToOneResolvesTheMappedRow() {
        db.getRepository(Artist::class.java).add(Artist().apply { id = 7; name = "Band" })
        db.getRepository(Stage::class.java).add(Stage().apply { id = 2; name = "Main" })
        // Performance 1 points at artist 7 and stage 2, which both exist. Performance 2 points at
        // artist 8, which is never added.
        db.getRepository(Performance::class.java).add(performance(1, "7", "2"))
        db.getRepository(Performance::class.java).add(performance(2, "8", "2"))

        val performance = db.getRepository(Performance::class.java).findById("1")!!
        // The relations are references that are resolved with get(), which returns the mapped row.
        assertEquals("Band", performance.artist!!.get()!!.name)
        assertEquals("Main", performance.stage!!.get()!!.name)
        // A reference to a missing row is not null itself, but its get() returns null.
        assertNull(db.getRepository(Performance::class.java).findById("2")!!.artist!!.get())
    }

    @Test
    fun oneToManyListsAreFilledOnLoad() {
        db.getRepository(Artist::class.java).add(Artist().apply { id = 7 })
        // Artist 7 has performances 1 and 2, while performance 3 belongs to artist 9 and must not
        // be listed.
        listOf(performance(1, "7", "2"), performance(2, "7", "3"), performance(3, "9", "2"))
            .forEach { db.getRepository(Performance::class.java).add(it) }
        db.getRepository(Tag::class.java).add(Tag().apply { id = "t"; name = "Rock" })
        // The link row ties tag t to artist 7, with item type "artist".
        db.getRepository(EntityTagLink::class.java).add(EntityTagLink().apply {
            linkId = "t-artist-7"; tag_id = "t"; itemType = "artist"; artist_id = "7"
        })

        val artist = db.getRepository(Artist::class.java).findById("7")!!
        // The list is sorted before comparing, so only which rows are present is checked, not
        // their order.
        assertEquals(listOf(1, 2), artist.performances!!.map { it.id }.sorted())
        assertEquals(listOf("Rock"), artist.linkedTags.map { it.name })
    }

    @Test
    fun objectColumnsAreJsonAndPrePersistRuns() {
        // The image set is read from JSON that maps widths, plus "original", to URLs.
        val image = Gson().fromJson("""{"320": "small", "1080": "large", "original": "full"}""", ImageSet::class.java)
        db.getRepository(Artist::class.java).add(Artist().apply {
            id = 7
            this.image = image
            links = SocialLinks().apply { website = "https://band.example" }
            apiTags = Tags().apply { add(ApiTag("rock", "Rock", is_searchable = true)); add(ApiTag("live", "Live")) }
        })

        val artist = db.getRepository(Artist::class.java).findById("7")!!
        assertEquals("https://band.example", artist.links!!.website)
        // 300 gives the 320 entry, 500 gives the 1080 entry, and -1 gives the original.
        assertEquals("small", artist.image!!.getUrl(300))
        assertEquals("large", artist.image!!.getUrl(500))
        assertEquals("full", artist.image!!.getUrl(-1))
        // The pre-persist step writes the tag ids into filterableTags with a space before each,
        // and writes only the searchable tag's name into searchableTags.
        assertEquals(" rock live", artist.filterableTags)
        assertEquals(" Rock", artist.searchableTags)
        assertNull(artist.published)
    }

    @Test
    fun generatedKeysAreWrittenBack() {
        // The "global" database is opened without entity classes, and its FriendFavorite
        // repository is the custom FriendFavoriteRepository.
        val favorites = BaseDatabaseManager(context, "global").getRepository(FriendFavorite::class.java) as FriendFavoriteRepository
        val first = FriendFavorite("f1", "p1").also { favorites.add(it) }
        val second = FriendFavorite("f1", "p2").also { favorites.addOrUpdate(it) }
        favorites.add(FriendFavorite("f2", "p1"))

        // The key generated on insert is written back into each object, and addOrUpdate of a new
        // row gets a key of its own.
        assertNotEquals(0, first.id)
        assertNotEquals(first.id, second.id)
        assertEquals("p2", favorites.findById(second.getId())!!.performanceId)
        // Friend f1 has two rows and f2 has one, so one row is left after the delete;
        // countBy(null) counts every row.
        favorites.deleteByFriendId("f1")
        assertEquals(1, favorites.countBy(null))
    }

    @Test
    fun versionColumnIsAddedToAnExistingTable() {
        // A database opened with plain SQLite, holding an Artist table with only _id and name and
        // one row.
        context.openOrCreateDatabase("old", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE Artist (_id INTEGER PRIMARY KEY, name TEXT)")
            it.execSQL("INSERT INTO Artist (_id, name) VALUES (1, 'Old band')")
        }

        val artists = BaseDatabaseManager(context, "old", Artist::class.java).getRepository(Artist::class.java) as ArtistRepository
        // Opening the manager on the older table doesn't lose the existing row, and search still
        // finds it.
        artists.cursorSearch("Old").use { assertEquals(1, it.count) }
        // show_in_search is false, so the search for "band" counts only the old row.
        artists.add(Artist().apply { id = 2; name = "New band"; show_in_search = false })
        artists.cursorSearch("band").use { assertEquals(1, it.count) }
    }
}
