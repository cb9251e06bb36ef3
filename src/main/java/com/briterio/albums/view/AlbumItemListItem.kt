/*
 * A FrameLayout row that fills itself from an AlbumItem on each bind call. It loads a thumbnail
 * with Picasso at half the screen width, sets the title and description, and picks a
 * video-provider icon. It then shows or hides the info panel and the play icons, and sets the
 * thumbnail's aspect ratio, according to albumLayoutType. bind reads albumLayoutType, so the type
 * must be set before binding, and a later change only takes effect at the next bind. Child views
 * are looked up by id on every bind, not cached.
 */
package com.briterio.albums.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.selrania.android.application.util.getDrawable
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.widget.NoveImageView

import com.briterio.albums.R
import com.briterio.albums.model.AlbumLayoutType
import com.briterio.albums.model.entity.AlbumItem
import com.squareup.picasso.Picasso

class AlbumItemListItem : FrameLayout, IBindableView<AlbumItem> {

    /**
     * Read only inside bind; it defaults to Grid, so list rows must set it before bind is called.
     */
    var albumLayoutType: AlbumLayoutType = AlbumLayoutType.Grid

    private fun init(context: Context, attrs: AttributeSet?) {

    }

    constructor (context: Context) : super(context) {
        init(context, null)
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * Holds the item from the latest bind, and stays null until the first one.
     */
    var mModel: AlbumItem? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        isClickable = true
    }

    override fun bind(model: AlbumItem) {

        mModel = model

        // The URL is requested for half the screen width, so a 1080 px wide screen asks imageSet
        // for 540 px; a null imageSet gives null and takes the clearing branch.
        val image = model.imageSet?.getUrl(context, ScreenUtils.getWidthPx(context) / 2)
        // With no image URL the thumbnail is cleared of whatever a previous bind loaded.
        if (image != null) {
            // Picasso's into cancels any earlier request for the same view, so a reused row ends
            // with only this item's image.
            Picasso.get().load(image).into(findViewById<NoveImageView>(R.id.itemThumbnail))
        } else {
            val thumbnail = findViewById<NoveImageView>(R.id.itemThumbnail)
            // The pending request is cancelled before the drawable is cleared, so a load from an
            // earlier bind cannot arrive afterwards and refill the view.
            Picasso.get().cancelRequest(thumbnail)
            thumbnail.setImageDrawable(null)
        }

        findViewById<TextView>(R.id.itemTitle)?.text = model.title
        // A null or empty description hides the description view; a non-empty one makes it
        // visible again.
        if (model.description?.length ?: 0 > 0) {
            findViewById<TextView>(R.id.itemDescription)?.text = model.description
            findViewById<TextView>(R.id.itemDescription)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.itemDescription)?.visibility = View.GONE
        }

        val isVideoType = model.isVideoType
        // The icon is set on every bind, whether or not the item is a video; the List branch below
        // decides whether it is visible.
        when(model.video?.type) {
            "vimeo" -> findViewById<ImageView>(R.id.imgVideoIcon).setImageResource(R.drawable.ico_video_vimeo)
            "youtube" -> findViewById<ImageView>(R.id.imgVideoIcon).setImageResource(R.drawable.ico_video_youtube)
            // other providers: look up an icon drawable named after the video type
            else -> findViewById<ImageView>(R.id.imgVideoIcon).setImageDrawable(context?.getDrawable("ico_video_${model.video?.type}"))
        }

        when(albumLayoutType) {
            AlbumLayoutType.List -> {
                // The info panel shows when title or description is non-null, even if that text is
                // empty.
                findViewById<LinearLayout>(R.id.infoContainer)?.visibility = if (model.title != null || model.description != null) { View.VISIBLE } else { View.GONE }
                findViewById<ImageView>(R.id.imgVideoIcon)?.visibility = if (isVideoType) { View.VISIBLE } else { View.GONE }
                findViewById<ImageView>(R.id.imgPlayIconBig)?.visibility = if (isVideoType) { View.VISIBLE } else { View.GONE }
                findViewById<ImageView>(R.id.imgPlayIconSmall)?.visibility = View.GONE
                // Video thumbnails get 0.5625 (9/16) and other thumbnails get 0.75 (3/4), as
                // passed to setAspectRatio.
                findViewById<NoveImageView>(R.id.itemThumbnail).setAspectRatio(if (isVideoType) 0.5625f else 0.75f)
            }
            AlbumLayoutType.Grid -> {
                // Grid rows never show the info panel, whatever the title or description holds;
                // only the small play icon marks a video.
                findViewById<LinearLayout>(R.id.infoContainer)?.visibility = View.GONE
                findViewById<ImageView>(R.id.imgPlayIconBig)?.visibility = View.GONE
                findViewById<ImageView>(R.id.imgPlayIconSmall)?.visibility = if (isVideoType) { View.VISIBLE } else { View.GONE }
                findViewById<NoveImageView>(R.id.itemThumbnail).setAspectRatio(1f)
            }
        }
    }
}
