/*
 * Exercises the music player module end to end. setUp syncs playlists and artists, builds a plain
 * FragmentActivity, and places the mini player widget in playerContainer inside a content frame
 * that later screens are added to. idle plays Android's part: it feeds every service start the app
 * asked for into a single MusicPlayerService controller, destroys it once it stops itself, and
 * advances the main looper. Every MediaPlayer created is kept in players, so the newest one's
 * state, position and data source are what the tests check. Notification actions are tested by
 * starting the intents their pending intents hold.
 */
package com.briterio.musicplayer

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.AnalyticsEnvironment
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DataProviders
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.musicplayer.player.service.MusicPlayerService
import com.briterio.musicplayer.view.FullscreenPlayerActivity
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.playlist.model.provider.PlaylistDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The music module with the stand-in's playlists: its screens, the player service that they start,
 * the mini and full-screen player and the media notification. Audio plays as on a device: any
 * stream lasts three minutes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class MusicPlayerTest {

    @get:Rule
    val api = StandInApi()

    /**
     * Set in setUp before any test runs.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var playerContainer: FrameLayout
    /**
     * Null while no service runs. idle creates it on the first start intent and clears it when the
     * service stops itself.
     */
    private var service: ServiceController<out Service>? = null
    /**
     * Appended to on each MediaPlayer creation, so the last entry is the current player.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        // MediaInfo(180_000, 500): each data source lasts 180 000 ms and takes 500 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 500) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // Picasso's own provider, which the merged manifest would declare
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        DataProviders.from(api.app).get(PlaylistDataProvider::class.java).sync()
        DataProviders.from(api.app).get(ArtistDataProvider::class.java).sync()
        // A plain FragmentActivity rather than the app's activity, so only the module's own views
        // appear.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        playerContainer = FrameLayout(activity)
        // The mini player, as MainActivity places it
        api.app.getWidget(activity, "com.briterio.musicplayer", "miniplayer", playerContainer, null)
        // CONTENT holds the mini player, and open adds each screen on top of it.
        activity.setContentView(FrameLayout(activity).apply { id = CONTENT; addView(playerContainer) })
        idle()
    }

    /** Opens the link through the module, as CoreApp does, and shows its screen. */
    private fun open(link: String): View {
        // The module is constructed directly instead of being looked up through the app.
        val fragment: Fragment = Module().open(activity, Uri.parse(link), null)!!
        activity.supportFragmentManager.beginTransaction().add(CONTENT, fragment).commitNow()
        idle()
        return fragment.requireView()
    }

    /** Runs what the app asked of the player service, as Android would, then the main looper. */
    private fun idle(seconds: Long = 1) {
        repeat(10) {
            while (true) {
                val intent = shadowOf(api.app).nextStartedService ?: break
                // The first pending intent creates the service. Later intents reach the same
                // instance.
                val running = service ?: Robolectric.buildService(MusicPlayerService::class.java, intent).create().also { service = it }
                // Delivers the intent with flags 0 and start id 1.
                running.withIntent(intent).startCommand(0, 1)
                // When the service stopped itself, it is destroyed and forgotten, so the next
                // start creates a fresh one and assertNull(service) can check the stop.
                if (shadowOf(running.get()).isStoppedBySelf) {
                    running.destroy()
                    service = null
                }
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(seconds * 100))
        }
    }

    /**
     * Unlike a per-view check, this drops a hidden view's whole subtree, and it skips blank texts.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun miniPlayer() = texts(playerContainer)

    /**
     * single fails the test unless exactly one notification is posted.
     */
    private fun notification(): Notification =
        shadowOf(api.app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    /**
     * Reads titles from the adapter, so tracks outside the visible rows count too.
     */
    private fun tracks(view: View) = view.findViewById<ListView>(R.id.playlist)!!.let { list ->
        (0 until list.adapter.count).map { (list.adapter.getItem(it) as MusicTrack).title }
    }

    @Test
    fun playlistsListTheFeaturedPlaylists() {
        val list = open("briterioexample://playlists?nav_title=Music").findViewById<RecyclerView>(R.id.listview)!!

        // the personal playlist first, as an artist has tracks
        assertEquals(listOf("My playlist", "Tracks of your favourite artists", "Warm-up", "Get ready for Friday", "After hours", "Saturday night"), texts(list))
        // The third row opens playlist 2, with the flag that keeps the current menu selection.
        list.getChildAt(2).performClick()
        assertEquals(Uri.parse("briterioexample://playlists/2?keep_current_menu_selection=true"), api.app.opened.single())
    }

    @Test
    fun aPlaylistShowsItsTracksPlayAllStartsTheFirstAndATrackPlaysThatTrack() {
        val events = mutableListOf<String>()
        // Records only event names, so the screen's analytics can be checked.
        Analytics.setAnalyticsEnvironment(object : AnalyticsEnvironment() {
            override fun logEvent(event: String, params: Bundle) { events += event }
        })
        val screen = open("briterioexample://playlists/2")
        // its first view is counted
        assertTrue("playlist_detail_view" in events)
        assertEquals(listOf("North", "Paper Cut"), tracks(screen))
        // The mini player stays hidden until something plays.
        assertEquals(View.GONE, playerContainer.visibility)

        screen.findViewById<View>(R.id.btnPlay)!!.performClick()
        idle()
        assertEquals(View.VISIBLE, playerContainer.visibility)
        assertEquals(listOf("North", "Northbound Echo"), miniPlayer())

        val list = screen.findViewById<ListView>(R.id.playlist)!!
        // Clicks position 1 with id 1, the second track.
        list.performItemClick(list.getChildAt(1), 1, 1)
        idle()
        assertEquals(listOf("Paper Cut", "Paper Tigers"), miniPlayer())
        // the list marks the playing track
        fun color(row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.txt_track)!!.currentTextColor
        assertTrue(color(0) != color(1))
    }

    @Test
    fun theMiniPlayerPausesAndTheFullScreenPlayerMovesThroughTheQueueAndSeeks() {
        open("briterioexample://playlists/1").findViewById<View>(R.id.btnPlay)!!.performClick()
        idle()
        // Pauses through the mini player, then gives the service 3 s to apply it.
        playerContainer.findViewById<View>(R.id.btnPlayPause)!!.performClick()
        idle(3)
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState())

        // Built while music is paused, so it must show the current track without starting
        // playback.
        val full = Robolectric.buildActivity(FullscreenPlayerActivity::class.java).setup().get()
        idle()
        fun shown() = texts(full.window.decorView)
        // Title, track, artist, position and length. The 3:34 shown is not the three minutes the
        // players report.
        assertEquals(listOf("Warm-up", "Lights Out", "The Lanterns", "0:00", "3:34"), shown())
        full.findViewById<View>(R.id.btnPlayPause)!!.performClick()
        idle()
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState())

        // previous at the start of the queue stays on the first track, next at its end on the last
        full.findViewById<View>(R.id.btnPrevious)!!.performClick()
        idle()
        assertEquals("Lights Out", shown()[1])
        // Two clicks of next from the first track end on Sunday Sun, the queue's last.
        repeat(2) {
            full.findViewById<View>(R.id.btnNext)!!.performClick()
            idle()
        }
        assertEquals("Sunday Sun", shown()[1])

        val seekBar = full.findViewById<SeekBar>(R.id.seekTrackProgress)!!
        // Calls the listener directly as a user change to 90 000 ms, which is 1:30.
        // startsWith("1:3") allows for the time that passes during idle.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 90_000, true)
        idle()
        assertTrue(shown()[3].startsWith("1:3"))
        // The raw position confirms that the player itself seeked, not only the label.
        assertTrue(players.last().currentPositionRaw >= 90_000)
    }

    @Test
    fun theMediaNotificationShowsTheTrackAndItsActionsControlTheService() {
        open("briterioexample://playlists/1").findViewById<View>(R.id.btnPlay)!!.performClick()
        idle()
        var shown = notification()
        assertEquals("Lights Out", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("The Lanterns", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Previous", "Pause", "Next"), shown.actions.map { it.title.toString() })

        // Action 2 is Next. Its saved intent is started as the notification would start it.
        shadowOf(shown.actions[2].actionIntent).savedIntent.let { api.app.startService(it) }
        idle()
        shown = notification()
        assertEquals("Sunday Sun", shown.extras.getString(Notification.EXTRA_TITLE))

        // Action 1 pauses, after which the notification offers Play in its place.
        shadowOf(shown.actions[1].actionIntent).savedIntent.let { api.app.startService(it) }
        idle()
        assertEquals(listOf("Previous", "Play", "Next"), notification().actions.map { it.title.toString() })
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState())

        // dismissing it stops the player
        shadowOf(notification().deleteIntent).savedIntent.let { api.app.startService(it) }
        idle()
        // A null controller means the service stopped itself and was destroyed in idle.
        assertNull(service)
        assertEquals(View.GONE, playerContainer.visibility)
    }

    @Test
    fun aPlaylistAskedForByIdBeforeItIsLoadedIsTheQueueOnceItIs() {
        val playlists = DataProviders.from(api.app).get(PlaylistDataProvider::class.java)
        // With no playlists stored, "radio/2" cannot be resolved when it is asked for.
        playlists.deleteAll()
        MusicPlayerCommands.play(api.app, null, "radio/2", 0)
        idle()
        playlists.sync()
        idle()
        // play with no id after the sync must find the queue it asked for earlier.
        MusicPlayerCommands.play(api.app)
        idle()
        assertEquals(listOf("North", "Northbound Echo"), miniPlayer())
    }

    @Test
    fun thePersonalPlaylistIsBuiltFromFavouriteArtistsWithItsEmptyState() {
        val providers = DataProviders.from(api.app)
        var screen = open("briterioexample://playlists/personal_playlist")
        // With no favourite artists, the personal playlist shows its empty state.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyContainer)!!.visibility)
        screen.findViewById<View>(R.id.btn_add)!!.performClick()
        // The add button opens the favourites selection link.
        assertEquals("briterioexample://selectfavourites", api.app.opened.single().toString())

        // Favouriting artist 101 and reopening builds the playlist from that artist's tracks.
        providers.get(FavoritesDataProvider::class.java).setFavoritedArtist(101, true)
        screen = open("briterioexample://playlists/personal_playlist")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.emptyContainer)!!.visibility)
        // Compared as a set, so the order of the tracks is not checked.
        assertEquals(setOf("Lights Out", "Harbour"), tracks(screen).toSet())
    }

    @Test
    fun playaudioPlaysASingleLiveStream() {
        // The stream URL points at the rule's own server.
        val stream = "http://${api.server.address.hostString}:${api.server.address.port}/live"
        // playaudio opens no screen (null) and starts playback straight away.
        assertNull(Module().open(activity, Uri.parse("briterioexample://playaudio?title=Festival%20radio&artist=Live")
            .buildUpon().appendQueryParameter("uri", stream).build(), null))
        idle()
        assertEquals(listOf("Festival radio", "Live"), miniPlayer())
        // The newest player was given exactly this stream as its data source.
        assertEquals(DataSource.toDataSource(stream), players.last().dataSource)
        // a live stream has no progress to show
        assertEquals(View.GONE, playerContainer.findViewById<View>(R.id.progressTrack)!!.visibility)
    }

    @Test
    fun theArtistPagesPlayButtonPlaysTheArtistsTracks() {
        // The stored artist is deserialised with the app's Gson before it is bound to the widget.
        val artist = DataProviders.from(api.app).get(ArtistDataProvider::class.java).getArtist("101")!!.also { it.deserialise(com.briterio.base.model.api.Api.getGson()) }
        val container = FrameLayout(activity).also { activity.findViewById<FrameLayout>(CONTENT)!!.addView(it) }
        val button = api.app.getWidget(activity, "com.briterio.musicplayer", "artistwidget", container, null)
            as co.selrania.android.collections.bindable.view.IBindableView<com.briterio.performers.model.database.entity.Artist>
        button.bind(artist)
        idle()
        (button as View).performClick()
        idle()
        assertEquals(listOf("Lights Out", "The Lanterns"), miniPlayer())
        // Once playing, the button's only text is Pause.
        assertEquals(listOf("Pause"), texts(button))
    }

    @Test
    fun theQueueMovesOnWhenATrackEndsAndTheRadioPlaysTheFeaturedPlaylist() {
        // the featured playlist's queue, from its presenter
        MusicPlayerCommands.play(activity, null, "radio", 0, null)
        idle()
        assertEquals(listOf("Lights Out", "The Lanterns"), miniPlayer())
        // 200 s outlasts the first track's 180 s, so playback moves to the next.
        idle(200)
        assertEquals(listOf("Sunday Sun", "Mira Sol"), miniPlayer())
        // after the last track the player stays on it, paused
        idle(200)
        assertEquals(listOf("Sunday Sun", "Mira Sol"), miniPlayer())
        // The mini player's button is back to the play icon, compared by the drawable's resource
        // id.
        assertEquals(com.briterio.musicplayer.R.drawable.btn_musicplayer_mini_play,
            shadowOf(playerContainer.findViewById<android.widget.ImageView>(R.id.btnPlayPause)!!.drawable).createdFromResId)
    }

    private fun playerState() = players.last().state

    companion object {
        /**
         * One generated id, shared by setUp's content frame and every screen that open adds.
         */
        private val CONTENT = View.generateViewId()
    }
}
