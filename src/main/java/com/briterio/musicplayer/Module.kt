/*
 * Routes URIs for the music player module by host: playlist lists and details, featured radio
 * playlists, and direct audio playback, each turned into a fragment or a player command. Data
 * lookups are forwarded to another module's IModule feature when that module is installed. Hosts
 * it does not handle, and the playaudio host after playback starts, fall through to the default
 * open.
 */
package com.briterio.musicplayer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.musicplayer.view.radio.PlaylistDetailFragment
import com.briterio.musicplayer.view.radio.PlaylistOverviewFragment
import com.briterio.playlist.model.provider.PlaylistDataProvider

class Module : IModule {
    override fun <T> getData(context: Context, key: String): T? {
        val impl = getImplementedModule(context)
        var moduleImpl: IModule? = null
        moduleImpl = CoreApp.from(context).getModuleFeature(impl, IModule::class.java)
        // Returns null when the app gives no IModule feature for the chosen module name.
        return if (moduleImpl != null) moduleImpl!!.getData(context, key) else null
    }

    private fun getImplementedModule(context: Context): String {
        if (CoreApp.from(context).hasModule("com.briterio.spotify")) {
            return "com.briterio.spotify"
        }
        return ""
    }

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        val u = uri
        val nav_title = u.getQueryParameter("nav_title")
        if (uri.host == "playlists") {
            // list of playlists
            if (u.pathSegments.size == 0) {
                val f = PlaylistOverviewFragment()
                val b = Bundle()

                if (nav_title != null) b.putString("nav_title", nav_title)

                val filter = u.getQueryParameter("filter")
                if (filter != null) b.putString("filter", filter)

                val mode = u.getQueryParameter("mode")
                if (mode != null) b.putString("mode", mode)

                f.setArguments(b)
                return f
            }
            // playlist detail screen
            else {
                // The first path segment is the playlist id, so host playlists with path /abc
                // opens the detail for abc.
                val playlist_id = u.pathSegments[0]
                val f = PlaylistDetailFragment.createForPlaylist(playlist_id)
                var b = f.getArguments()
                if (b == null) b = Bundle()
                // nav_title is stored even when the query lacks it, which puts a null string in
                // the arguments.
                b.putString("nav_title", nav_title)
                f.setArguments(b)
                return f
            }
        } else if (uri.host == "radio" || uri.host == "audioradio") {
            val pdp = DataProviders.from(context).get(PlaylistDataProvider::class.java)

            var f = PlaylistDetailFragment.createForFeaturedPlaylist(context)
            var b = f.arguments
            if (b == null) b = Bundle()
            b.putString("nav_title", nav_title)
            f.setArguments(b)

            return f
        } else if (uri.host == "playaudio") {
            var service = u.getQueryParameter("service")
            // A missing service parameter falls back to "default", which is used both on the track
            // and in the play command.
            if (service == null) service = "default"
            val urlTrack = u.getQueryParameter("uri")

            var track = MusicTrack()
            track.title = u.getQueryParameter("title")
            track.artist_name = u.getQueryParameter("artist")
            track.image_url = u.getQueryParameter("image")
            track.streaming_service = service
            track.track_uri = urlTrack

            // Plays a one-track queue from index 0; this branch returns no fragment, so control
            // goes on to super.open.
            MusicPlayerCommands.play(context, arrayOf(track), urlTrack, 0, service)
        }

        return super.open(context, uri, options)
    }
}
