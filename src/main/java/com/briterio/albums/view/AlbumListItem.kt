/*
 * A FrameLayout card for an Album that fills itself on each bind call. onFinishInflate caches the
 * thumbnail, title and description views. bind then loads the thumbnail with Picasso at half the
 * screen width, shows the album name, and writes the item count with a singular or plural label.
 * bind relies on inflation having run first, because until then the cached views are null and the
 * ?. calls do nothing.
 */
package com.briterio.albums.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView

import com.briterio.albums.R
import com.briterio.albums.model.entity.Album
import com.squareup.picasso.Picasso

class AlbumListItem : FrameLayout, IBindableView<Album> {

    private var imgView: ImageView? = null
    private var titleTextView: TextView? = null
    private var descriptionTextView: TextView? = null

    private fun init(context: Context, attrs: AttributeSet?) {

    }

    constructor (context: Context) : super(context) {
        init(context, null)
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Holds the album from the latest bind; AlbumsListView reads its id when the card is clicked.
     */
    var mModel: Album? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        imgView = findViewById(R.id.albumThumbnail)
        titleTextView = findViewById(R.id.albumTitle)
        descriptionTextView = findViewById(R.id.albumDescription)

        isClickable = true
    }

    override fun bind(model: Album) {

        mModel = model

        val image = model.image?.getUrl(context, ScreenUtils.getWidthPx(context) / 2)
        if (image != null) {
            Picasso.get().load(image).into(imgView)
        } else {
            // With no image, any pending load is cancelled before clearing, so an older image
            // cannot reappear.
            imgView?.let {
                Picasso.get().cancelRequest(it)
                it.setImageDrawable(null)
            }
        }

        titleTextView?.text = model.name

        val itemCount = model.itemCount

        // Only a count of exactly 1 uses the singular string; every other count, 0 included, uses
        // the plural, so 3 becomes "3 " followed by that string.
        descriptionTextView?.text = when(itemCount) {
            1 -> "$itemCount ${context.getString(R.string.albums_number_of_items_one)}"
            else -> "$itemCount ${context.getString(R.string.albums_number_of_items_other)}"
        }
    }
}
