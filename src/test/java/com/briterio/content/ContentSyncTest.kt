/*
 * Syncs the content providers one at a time from files served by the StandInApi rule, then checks
 * what each provider answers. Every test works on a temporary copy of the resource folder. put()
 * can then rewrite one JSON resource of the edition, and a second sync() shows how the provider
 * merges the changes. New rows are added, unpublished or deleted ones are removed, and user state
 * such as bookmarks and dismissals is kept.
 */
package com.briterio.content

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.performers.model.service.ReminderService
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.briterio.stagehosts.provider.StageHostDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
 * Each provider syncs from the API stand-in into the edition's database and answers from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class ContentSyncTest {
    // A copy of src/test/resources/standin, which put() changes between syncs
    private val data = Files.createTempDirectory("standin").toFile().also {
        // JUnit builds a new instance for each test, so copying here gives every test its own
        // untouched data.
        File(javaClass.getResource("/standin")!!.toURI()).copyRecursively(it)
    }

    @get:Rule
    val api = StandInApi(data.toPath())

    private val providers get() = DataProviders.from(api.app)

    /**
     * Wraps items in a data object and overwrites that resource file of the edition, which the
     * next sync then reads.
     */
    private fun put(resource: String, items: String) =
        File(data, "events/example-festival/editions/example-edition-2024/$resource.json").writeText("{\"data\": $items}")

    @Test
    fun artistsPerformancesAndFavourites() {
        val artists = providers.get(ArtistDataProvider::class.java)
        val favorites = providers.get(FavoritesDataProvider::class.java)
        // Reminders are kept for the performances bookmarked in the loaded edition
        providers.get(EditionDataProvider::class.java).sync()
        artists.sync()

        assertEquals(listOf("The Lanterns", "Mira Sol"), artists.getLineupArtists(null, null, false).map { it.name })
        // Day 1 holds performances 21 and 11 in that order; the rock tag narrows the schedule to
        // 11.
        assertEquals(listOf(21, 11), artists.getSchedule(1, null, null).map { it.id })
        // Day queries filter on the artists' tags
        assertEquals(listOf(11), artists.getSchedule(1, "rock", null).map { it.id })
        // With "rock,pop" joined by "or", a performance matching either tag stays, so both come
        // back.
        assertEquals(listOf(21, 11), artists.getCalendar(1, "rock,pop", "or").map { it.id })
        assertEquals(listOf(11), artists.getLineup(1, 1, "rock", null).map { it.id })

        // A favourite artist's performances are bookmarked; the user then drops one
        favorites.setFavoritedArtist(1, true)
        // Favouriting artist 1 bookmarks its performances; unbookmarking 12 then records a user
        // choice that the next sync must keep.
        favorites.setBookmarkedPerformance(12, false)

        // The new data adds performance 13, which lies far in the future, and unpublishes Mira
        // Sol, whose performance 21 must then disappear.
        put("artists", """[
            {"id": 1, "name": "The Lanterns", "published": true, "modified_at": "2024-06-04T10:00:00+02:00", "performances": [
             {"id": 11, "start_time": "2024-07-05T20:00:00+02:00", "end_time": "2024-07-05T21:00:00+02:00", "date_id": "1", "published": true},
             {"id": 12, "start_time": "2024-07-06T18:00:00+02:00", "end_time": "2024-07-06T19:00:00+02:00", "date_id": "2", "published": true},
             {"id": 13, "start_time": "2099-07-07T18:00:00+02:00", "end_time": "2099-07-07T19:00:00+02:00", "date_id": "3", "published": true}]},
            {"id": 2, "name": "Mira Sol", "published": false, "modified_at": "2024-06-03T10:00:00+02:00"}]""")
        artists.sync()

        // The new performance of the favourite is bookmarked, the old ones keep their state
        assertTrue(favorites.isBookmarkedPerformance(11))
        assertFalse(favorites.isBookmarkedPerformance(12))
        // Performance 13 is new, so it is bookmarked for the favourite artist; 11 stays bookmarked
        // and 12 stays dropped.
        assertTrue(favorites.isBookmarkedPerformance(13))
        // and gets a reminder, the one bookmark still to come
        val alarm = shadowOf(api.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // which, when due, shows the artist's notification
        Robolectric.buildService(ReminderService::class.java, shadowOf(alarm.operation).savedIntent).create().startCommand(0, 1)
        val shown = shadowOf(api.app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue("The Lanterns" in shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
        // The unpublished artist is gone with its performances
        assertNull(artists.getArtist("2"))
        assertNull(artists.findPerformance("21"))
        assertEquals(listOf("The Lanterns"), artists.getLineupArtists(null, null, false).map { it.name })
    }

    @Test
    fun stagesAndStageHosts() {
        val stages = providers.get(StageDataProvider::class.java)
        val hosts = providers.get(StageHostDataProvider::class.java)
        stages.sync()
        hosts.sync()

        assertEquals(listOf("Main Stage", "Tent"), stages.getAllStages(null, null).map { it.name })
        assertEquals("#e63946", stages.find("1")!!.color)
        assertEquals(listOf("Main Stage"), stages.getAllStages("outdoor", null).map { it.name })
        assertEquals(listOf("Host: Bram"), hosts.getStageHosts("2024-07-06T12:00:00+02:00", "2024-07-07T03:00:00+02:00").map { it.name })

        assertEquals(1, stages.find("1")!!.tagLinks!!.size)

        // Stage 2 comes back with deleted_at set and stage 1 with an empty tag list, so the sync
        // must drop a row and clear a tag link.
        put("stages", """[{"id": 2, "name": "Tent", "deleted_at": "2024-06-03T10:00:00+02:00"},
            {"id": 1, "name": "Main Stage", "published": true, "tags": [], "modified_at": "2024-06-03T09:00:00+02:00"}]""")
        stages.sync()

        // The deleted stage is gone, the other lost its tag
        assertEquals(listOf("Main Stage"), stages.getAllStages(null, null).map { it.name })
        assertEquals(0, stages.find("1")!!.tagLinks!!.size)
        // With its tag gone, Main Stage no longer matches the outdoor filter.
        assertEquals(emptyList<String>(), stages.getAllStages("outdoor", null).map { it.name })
    }

    @Test
    fun playlistsAlbumsAndCards() {
        val playlists = providers.get(PlaylistDataProvider::class.java)
        playlists.sync()
        val warmUp = playlists.getDisplayablePlaylists(null, null).single()
        assertEquals("Warm-up", warmUp.title)
        assertEquals(listOf("Lights Out", "Sunday Sun"), playlists.searchPlaylistById("1")!!.tracks!!.map { it.title })

        // 21 albums come in two pages of the stand-in's 20
        val albums = providers.get(AlbumDataProvider::class.java)
        albums.sync()
        // All 21 appear only if the sync goes on to fetch the second page.
        assertEquals(21, albums.getAll(null, null).size)
        assertEquals(listOf("Photo"), albums.getAlbum(21)!!.items!!.map { it.title })

        val cards = providers.get(CardDataProvider::class.java)
        cards.loadConfig()
        // loadConfig is called before the first sync, and both syncs pass false.
        cards.sync(false)
        assertEquals(listOf("Welcome", "Line-up complete"), cards.getAll().map { it.title })
        assertEquals(listOf("One", "Two"), cards.findCard("1")!!.items!!.map { it.title })
        // A card the user dismissed stays hidden after the next sync
        cards.notifyDismissed(cards.findCard("2"))
        cards.sync(false)
        // The dismissed card is still found after the resync; it is flagged hiddenByUser rather
        // than removed.
        assertTrue(cards.findCard("2")!!.hiddenByUser)
    }
}
