/*
 * Extends the shared player view with a button that opens the current item in Spotify.
 * getPlayerLayout supplies the layout, and onFinishInflate finds and wires the button.
 * applyStylesForStreamingService tints the button after the base styling. onClick handles the
 * button's clicks and hands every other click to the base class.
 */
package com.briterio.spotify.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.StyleRes

import butterknife.ButterKnife

import com.briterio.base.util.OpenAppUtil
import com.briterio.base.util.StyleUtil
import com.briterio.musicplayer.view.BasePlayerView
import com.briterio.spotify.R

/**
 * Spotify Player UI view
 */

class SpotifyPlayerView : BasePlayerView {

    /**
     * Stays null if the layout has no btn_open_in_spotify view, so the safe calls below then do
     * nothing.
     */
    protected var btnOpenInSpotify: ImageView? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context,
                attrs: AttributeSet) : super(context, attrs) {
    }

    override fun getPlayerLayout(): View {
        return LayoutInflater.from(context).inflate(R.layout.spotify_view_layout, this, false)
    }
    override fun onFinishInflate() {
        super.onFinishInflate()

        btnOpenInSpotify = ButterKnife.findById(this, R.id.btn_open_in_spotify)
        btnOpenInSpotify?.visibility = View.VISIBLE
        btnOpenInSpotify?.setOnClickListener(this)
    }

    override fun applyStylesForStreamingService(streamingService: String?) {
        super.applyStylesForStreamingService(streamingService)
        @StyleRes val iconStyle = com.briterio.musicplayer.R.style.audio_player_btn_tint
        // Reads android:background from the player button tint style and uses white if that
        // attribute is absent, so the button matches the other player icons.
        val iconColor = StyleUtil.getColorFromStyle(context, iconStyle, android.R.attr.background, Color.WHITE)
        btnOpenInSpotify?.setColorFilter(iconColor)
    }

    /**
     * Only the first available id is used, checked in this order: artist id, then playlist id,
     * then track URI. For example, a track with both artist_spotify_id and externalPlaylistId
     * opens the artist.
     */
    override fun onClick(v: View) {
        if (v == btnOpenInSpotify) {
            if (mCurrentTrack != null) {
                if (mCurrentTrack.artist_spotify_id != null) {
                    openInSpotify("artist", mCurrentTrack.artist_spotify_id ?: "")

                } else  if (mCurrentTrack.externalPlaylistId != null) {
                    openInSpotify("playlist",mCurrentTrack.externalPlaylistId ?:"")
                } else{
                    openInSpotify("track", mCurrentTrack.track_uri ?: "")
                }
            }
        } else {
            super.onClick(v)
        }
    }

    private fun openInSpotify(type: String, id: String) {
        OpenAppUtil.openApp(context, "com.spotify.music",
                "spotify:$type:$id",
                "https://open.spotify.com/$type/$id")
    }

    override fun getAnalyticsCategory(): String {
        return "spotify player"
    }
}
