package com.briterio.musicplayer.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.briterio.base.util.OpenAppUtil
import com.briterio.musicplayer.R

/**
 * "Open in Spotify" for an artist: params "artistSpotifyId".
 */
class ArtistWidgetView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun setParams(params: Bundle?) {
        val id = params?.getString("artistSpotifyId")
        removeAllViews()
        if (id.isNullOrEmpty()) return
        addView(ImageView(context).apply {
            id.let { artist ->
                setImageResource(R.drawable.img_action_spotify)
                contentDescription = context.getString(R.string.spotify_open)
                setOnClickListener { OpenAppUtil.openApp(context, "com.spotify.music", "spotify:artist:$artist", "https://open.spotify.com/artist/$artist") }
            }
        })
    }
}
