/*
 * Shows one music playlist's header, track list and play controls, loading either the playlist
 * whose id came in the arguments or, without an id, the featured playlist. onCreate reads the id,
 * onViewCreated binds the layout and pads it for the system bars, and each onStart subscribes to
 * player broadcasts, reloads the data and logs a view, while onStop unsubscribes. The play button
 * and track taps send play commands tagged with the playlist's generatedDataId, and broadcasts
 * carrying that same id move the list's selected track. The playlist field is shared by loading,
 * track taps and the receiver.
 */
package com.briterio.musicplayer.view.radio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.getNavBottomCompat
import com.briterio.base.util.unpackLazyList
import com.briterio.base.view.CoreFragment
import com.briterio.musicplayer.R
import com.briterio.musicplayer.databinding.MusicPlaylistFragmentDetailBinding
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.musicplayer.player.service.MusicPlayerEvents
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.squareup.picasso.Picasso
import dev.chrisbanes.insetter.Insetter

class PlaylistDetailFragment : CoreFragment(R.layout.music_playlist_fragment_detail), PlaylistView.EventsListener {

    private val dataProvider by lazy {
        DataProviders.from(requireContext())[PlaylistDataProvider::class.java]
    }

    /**
     * Stays null when the fragment was built by createForFeaturedPlaylist, which makes loadData
     * fetch the featured playlist.
     */
    private var playlistId : String? = null
    private lateinit var binding: MusicPlaylistFragmentDetailBinding

    /**
     * Filled by loadData, so it is null until the first onStart completes.
     */
    private var playlist: MusicPlaylist? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        playlistId = arguments?.getString(KEY_PLAYLIST_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = MusicPlaylistFragmentDetailBinding.bind(view)
        setShowBackButton(true)
        // Runs on each inset dispatch: the status-bar top inset becomes toolbar top padding, and
        // the navigation-bar bottom inset pads the list (plus 16dp) and the empty container.
        Insetter.setOnApplyInsetsListener(view) { v, insets, pads ->
            val topInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())

            val toolbarHolder = view.findViewById<ViewGroup>(R.id.toolbar)
            toolbarHolder.fitsSystemWindows = false
            toolbarHolder.setPadding(toolbarHolder.paddingLeft, topInsets.top, toolbarHolder.paddingRight, toolbarHolder.paddingBottom)

            binding.playlist.setPadding(binding.playlist.paddingLeft, binding.playlist.paddingTop, binding.playlist.paddingRight, insets.getNavBottomCompat() + ScreenUtils.dp2px(requireContext(), 16f).toInt())
            binding.emptyContainer.setPadding(binding.emptyContainer.paddingLeft, binding.emptyContainer.paddingTop, binding.emptyContainer.paddingRight, insets.getNavBottomCompat())

        }
        // Requests a dispatch so the listener above runs for the current insets.
        view.requestApplyInsets()


    }

    /**
     * Called from every onStart, so the header, list data and click handlers are rebuilt each time
     * the fragment starts.
     */
    private fun loadData(){
       val playlist = if(playlistId != null){
            dataProvider.searchPlaylistById(playlistId!!)
        }else {
            dataProvider.getFeaturedPlaylist()
        }

        val tracks = playlist?.tracks?.unpackLazyList()?.toTypedArray()

        this.playlist = playlist

        // The title comes from a "nav_title" argument, which neither factory below puts in the
        // bundle.
        binding.toolbar.findViewById<TextView>(R.id.txt_toolbar_title)?.text = arguments?.getString("nav_title")
        binding.txtPlaylistTitle.text = playlist?.title
        binding.txtPlaylistDescription.text = playlist?.subtitle
        binding.txtPlaylistDescription.isVisible = !playlist?.subtitle.isNullOrEmpty()
        // The image URL is requested for a 96dp size converted to pixels.
        playlist?.image?.getUrl(ScreenUtils.dp2px(requireContext(), 96f).toInt())?.let {
            Picasso.get().load(it).into(binding.imgPlaylist)
        }

        tracks?.let {
            binding.playlist.setData(it)
        }

        // For 12 tracks this shows "12 " followed by the amount string; with no tracks the text is
        // left as it was.
        if(!tracks.isNullOrEmpty()) binding.txtPlaylistInfo.text = "${tracks.size} ${getString(R.string.playlists_tracks_amount)}"
        binding.playlist.setEventsListener(this)

        binding.btnPlay.onClick {
            // A "stream" playlist is played as one track built from the playlist itself rather
            // than from its track list.
            if(playlist?.streamingService == "stream"){
                val track = MusicTrack.fromStreamMusicPlaylist(it.context, playlist)
                MusicPlayerCommands.play(it.context, arrayOf(track), playlist?.generatedDataId, 0, playlist?.streamingService)
            }else {
                // The service is taken from the first track, falling back to the playlist's own
                // when there are no tracks or the first has none.
                MusicPlayerCommands.play(it.context, tracks, playlist?.generatedDataId, 0, tracks?.firstOrNull()?.streaming_service ?: playlist?.streamingService)
            }
        }

        // The empty state appears only for the personal playlist with no tracks; its button opens
        // the "selectfavourites" path through the app's URI builder.
        if(playlist?.internalPlaylistId == "personal_playlist" && tracks.isNullOrEmpty()){
            binding.emptyContainer.visibility = View.VISIBLE
            binding.btnAdd.onClick {
                val app = CoreApp.from(it.context)
                val uri = app.uriBuilder
                    .setPath("selectfavourites")
                    .build()

                app.open(it.context, uri)
            }
        }else {
            binding.emptyContainer.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()

        // Subscribing before loadData means a broadcast arriving first is compared against the
        // previous or null playlist.
        MusicPlayerEvents.subscribe(requireContext(), receiver)

        loadData()

        // The view is tracked on every start, after loadData has set the playlist.
        playlist?.let {
            Analytics.getAnalytics().trackPlaylistDetailView(it.title ?: "", it.id)
        }
    }

    override fun onStop() {
        super.onStop()

        MusicPlayerEvents.unsubscribe(requireContext(), receiver)
    }

    override fun onTrackSelected(value: MusicTrack) {
        binding.playlist.setSelectedTrack(value)
        val tracks = playlist?.tracks?.unpackLazyList()?.toTypedArray()
        // The start index is the tapped track's position in a freshly unpacked array; the 0
        // fallback applies only when tracks is null.
        MusicPlayerCommands.play(requireContext(), tracks, playlist?.generatedDataId, tracks?.indexOf(value) ?: 0, tracks?.firstOrNull()?.streaming_service ?: playlist?.streamingService)
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val playerState = MusicPlayerEvents.getPlayerState(intent)
            // Only player states whose dataId equals this playlist's generatedDataId, the id
            // passed to every play command here, change the selection.
            if (playerState?.dataId == playlist?.generatedDataId) {
                binding.playlist.setSelectedTrack(playerState?.track)
            }
        }
    }

    companion object {

        fun createForPlaylist(playlistId: String): PlaylistDetailFragment {
            val args = Bundle()
            args.putString(KEY_PLAYLIST_ID, playlistId)

            return PlaylistDetailFragment().apply {
                arguments = args
            }
        }

        /**
         * Returns a fragment without arguments, so playlistId stays null and the featured playlist
         * is loaded; the context is not used.
         */
        fun createForFeaturedPlaylist(
            @Suppress("UNUSED_PARAMETER") context: Context,
        ): PlaylistDetailFragment {
            return PlaylistDetailFragment()
        }

        private const val KEY_PLAYLIST_ID = "playlist_id"
    }
}
