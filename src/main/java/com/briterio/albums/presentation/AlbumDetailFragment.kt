/*
 * Shows one album's items in a list, chosen by the integer id passed in the fragment arguments.
 * onViewCreated loads the album, picks a three-column grid or a single-column list from its layout
 * type, and binds the items through an adapter that tells each row which layout type to use. Row
 * clicks come back to onItemClicked, which logs the selection. Video items then open in a web view
 * screen, and all other items open in an image viewer. System window insets are applied as toolbar
 * top padding and extra bottom padding on the list.
 */
package com.briterio.albums.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.ui.widget.NoveTextView
import co.selrania.android.ui.widget.SpaceItemDecoration

import com.briterio.albums.R
import com.briterio.albums.model.AlbumLayoutType
import com.briterio.albums.model.entity.Album
import com.briterio.albums.model.entity.AlbumItem
import com.briterio.albums.model.getLayoutType
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.albums.view.AlbumItemListItem
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.ImageViewActivity
import com.briterio.webview.view.WebviewActivity

import dev.chrisbanes.insetter.Insetter

class AlbumDetailFragment : CoreFragment(R.layout.albums_fragment_detail), BindableRecycleViewAdapter.ItemClickListener {

    companion object {
        const val ARG_ALBUM_ID = "albumId"
    }

    /**
     * Set in onViewCreated and read later by the adapter, the click handler and analytics; it
     * stays null if the provider returns no album, and then nothing is bound.
     */
    private var model: Album? = null

    /**
     * Each access looks the view up again, so these are null before the view exists or after it is
     * destroyed.
     */
    private val txtToolbarTitle: NoveTextView?
        get() = view?.findViewById(R.id.txt_toolbar_title)

    private val listview: RecyclerView?
        get() = view?.findViewById(R.id.listview)

    private val toolbar: Toolbar?
        get() = view?.findViewById(R.id.toolbar)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the arguments lack the key, getInt returns -1; if there are no arguments at all,
        // getAlbum receives null.
        model = DataProviders.from(this)
            .get(AlbumDataProvider::class.java)
            .getAlbum(arguments?.getInt(ARG_ALBUM_ID, -1))


        // Returning here also skips the list setup and the inset listener, so a missing album
        // leaves an empty screen.
        val thisModel = model ?: return


        txtToolbarTitle!!.text = thisModel.getName()

        // Grid albums get 3 columns with 4dp spacing; every other layout type gets a single column
        // with 8dp spacing.
        if (thisModel.getLayoutType() == AlbumLayoutType.Grid) {
            listview!!.layoutManager = GridLayoutManager(context, 3)
            listview!!.addItemDecoration(
                SpaceItemDecoration(ScreenUtils.dp2px(requireContext(), 4f).toInt())
            )
        }
        else {
            listview!!.layoutManager = LinearLayoutManager(context)
            listview!!.addItemDecoration(
                SpaceItemDecoration(ScreenUtils.dp2px(requireContext(), 8f).toInt())
            )
        }

        // A null item list is bound as empty, so no rows exist and no clicks can arrive.
        setCollection(thisModel.items ?: listOf())


        // Turned off so the toolbar does not apply insets itself; the listener below sets its top
        // padding directly.
        toolbar?.fitsSystemWindows = false
        // Read once, before any inset pass. For example, 16px base plus a 48px inset gives 64px,
        // and a later 0px inset returns it to 16px.
        val listInitialBottomPadding = listview!!.paddingBottom
        Insetter.setOnApplyInsetsListener(view) { _, newInsets, _ ->
            toolbar?.setPadding(
                toolbar!!.paddingLeft,
                newInsets.systemWindowInsetTop,
                toolbar!!.paddingRight,
                toolbar!!.paddingBottom
            )
            // The bottom inset is added to the list's original bottom padding on every inset pass.
            listview!!.setPadding(
                listview!!.paddingLeft,
                listview!!.paddingTop,
                listview!!.paddingRight,
                newInsets.systemWindowInsetBottom + listInitialBottomPadding
            )
        }
    }


    private fun setCollection(collection: List<AlbumItem>) {
        val adapter = object : BindableRecycleViewAdapter<AlbumItem>(
            context!!,
            R.layout.albums_li_item_detail,
            ArrayListObservable(collection)
        ) {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The layout type is set on the row before the base binding runs; rows that are
                // not AlbumItemListItem are left unchanged.
                model?.getLayoutType()?.let { theLayoutType ->
                    (holder.itemView as? AlbumItemListItem)?.albumLayoutType = theLayoutType
                }
                super.onBindViewHolder(holder, position)
            }
        }
        // The adapter position is later used as an index into model.items, the same list the rows
        // were built from.
        adapter.setItemClickListener(this)
        listview!!.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // Empty strings are sent when no album was loaded.
        Analytics.getAnalytics().trackAlbumDetailView(model?.getName() ?: "", model?.getId() ?: "")
    }


    // The recyclerview item was clicked
    override fun onItemClicked(holder: Any, position: Int) {
        val album = model ?: return
        val item: AlbumItem = album.items?.get(position) ?: return

        // The reported type is the video's type when the item has a video, otherwise the item's
        // own type.
        Analytics.getAnalytics().trackAlbumItemSelected(album?.getName() ?: "", album.getId() ?: "", item.getTitle() ?: "", item.getId() ?: "", item.getVideo()?.getType() ?: item.getType() ?: "")

        // A video item never falls through to the image viewer, even when it has no usable URL; in
        // that case the click does nothing further.
        if (item.getType() == "video") {
            val videoUrl = item.getVideo()?.getUrl()?.let { Uri.parse(it) }

            if (videoUrl != null) {
                var intent = Intent(context, WebviewActivity::class.java)
                intent.data = videoUrl
                startActivity(intent)
            }

            return
        }

        // Start a new activity for the clicked item
        val intent = Intent(activity, ImageViewActivity::class.java)
        // The extra may be null when the item has no image set.
        intent.putExtra("URL", item.getImageSet()?.getUrl(Int.MAX_VALUE))
        activity?.startActivity(intent)
    }
}
