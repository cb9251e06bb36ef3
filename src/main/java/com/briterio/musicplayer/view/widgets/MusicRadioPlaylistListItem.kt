/*
 * Implements the playlist row view, which binds either fixed personal-playlist content or one
 * MusicPlaylist into the generated view binding. The binding is only created in onFinishInflate,
 * so the row must come from an inflated layout before either bind method is called. Each bind
 * replaces the click listener and all three displayed fields, so a recycled row only shows and
 * opens its latest binding.
 */
package com.briterio.musicplayer.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import com.briterio.base.CoreApp
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.musicplayer.R
import com.briterio.musicplayer.databinding.MusicRadioPlaylistLiItemBinding
import com.squareup.picasso.Picasso

class MusicRadioPlaylistListItem : FrameLayout, IBindableView<MusicPlaylist> {
    /**
     * Using it before onFinishInflate throws, for example when the view is built with a
     * constructor instead of inflated.
     */
    lateinit var binding: MusicRadioPlaylistLiItemBinding

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        binding = MusicRadioPlaylistLiItemBinding.bind(this)
    }

    fun bindPersonalPlaylist() {
        binding.imgPlaylist.setImageResource(R.drawable.img_placeholder_myplaylist)
        binding.txtPlaylistTitle.setText(R.string.playlists_my_playlist_title)
        binding.txtArtist.setText(R.string.playlists_my_playlist_body)

        // Opens the personal playlist route while asking to keep the current menu selection.
        setOnClickListener {
            CoreApp.from(context).open(
                context, CoreApp.from(context).uriBuilder
                    .setPath("playlists/personal_playlist")
                    .setParam("keep_current_menu_selection", "true")
                    .build()
            )
        }
    }

    override fun bind(model: MusicPlaylist) {
        // Requests an image sized to 48 dp in pixels. Without an image or URL, it loads the
        // bundled thumbnail so that a recycled row drops the previous picture.
        model.image?.getUrl(ScreenUtils.dp2px(context, 48f).toInt())?.let { url ->
            Picasso.get()
                .load(url)
                .placeholder(R.drawable.img_thumbs_artist_big)
                .error(R.drawable.img_thumbs_artist_big)
                .into(binding.imgPlaylist)
        } ?: Picasso.get()
            .load(R.drawable.img_thumbs_artist_big)
            .into(binding.imgPlaylist)

        // A null title or subtitle becomes empty text, which clears what a recycled row showed
        // before.
        binding.txtPlaylistTitle.text = model.title?.trim() ?: ""
        binding.txtArtist.text = model.subtitle?.trim() ?: ""

        // Opens the route built from this playlist's id, keeping the current menu selection.
        setOnClickListener {
            CoreApp.from(context).open(
                context, CoreApp.from(context).uriBuilder
                    .setPath("playlists/${model.id}")
                    .setParam("keep_current_menu_selection", "true")
                    .build()
            )
        }
    }
}
