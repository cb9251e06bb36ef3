/*
 * The button keeps no favourite flag of its own. Its selected state is read from
 * FavoritesDataProvider on bind, on attach, and on each broadcast the receiver gets while
 * attached. A click only writes the inverse to the provider. Selection changes animate only while
 * the button is attached, so state set before attach shows without animation.
 */
package com.briterio.performers.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.widget.NoveImageButton
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.runSelectedScaleAnimation
import com.briterio.performers.R
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.provider.FavoritesDataProvider

/**
 * A favourite toggle for one artist; the selected state mirrors the favourites store.
 */
class FavoriteArtistButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NoveImageButton(context, attrs), View.OnClickListener {

    enum class Type { List, Photo, TopBar }

    private val favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java)
    private var artistId = -1
    /**
     * This is true only between attach and detach, and setSelected checks it before animating.
     */
    private var allowAnimation = false

    var type: Type = Type.List
        set(value) {
            field = value
            setImageResource(
                when (value) {
                    Type.List -> R.drawable.ico_bookmark_performance_list
                    Type.Photo -> R.drawable.ico_bookmark_performance_photo
                    Type.TopBar -> R.drawable.ico_bookmark_performance_topbar
                }
            )
        }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadFavoritedState()
        }
    }

    init {
        setOnClickListener(this)
        // The 48dp minimum keeps the tap area usable even when the icon drawn is smaller.
        minimumWidth = ScreenUtils.dp2px(context, 48f).toInt()
        minimumHeight = ScreenUtils.dp2px(context, 48f).toInt()
        background = null
        // The property initializer sets the field without running the setter, so this assignment
        // is what loads the first icon.
        type = Type.List
    }

    /** Binds the artist; [inList] picks the list icon, else the one over a photo. */
    fun bind(artist: Artist, inList: Boolean) {
        artistId = artist.id
        type = if (inList) Type.List else Type.Photo
        loadFavoritedState()
    }

    override fun setSelected(selected: Boolean) {
        // Only a real change animates, so a broadcast that reloads an unchanged state does not
        // replay the animation.
        if (allowAnimation && isSelected != selected) {
            runSelectedScaleAnimation(this, selected)
        }
        super.setSelected(selected)
    }

    private fun loadFavoritedState() {
        isSelected = favoritesDataProvider.isFavoritedArtist(artistId)
    }

    override fun onClick(v: View) {
        // The click writes the inverse of the shown state and leaves isSelected alone. isSelected
        // changes only when loadFavoritedState next reads the provider, for example when the
        // receiver gets a broadcast.
        favoritesDataProvider.setFavoritedArtist(artistId, !isSelected)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        favoritesDataProvider.subscribeOnArtists(receiver)
        // The store may have changed while the button was detached and unsubscribed, so the state
        // is reloaded here. This runs before allowAnimation turns on, so the catch-up does not
        // animate.
        loadFavoritedState()
        allowAnimation = true
    }

    override fun onDetachedFromWindow() {
        favoritesDataProvider.unsubscribe(receiver)
        super.onDetachedFromWindow()
        allowAnimation = false
    }
}
