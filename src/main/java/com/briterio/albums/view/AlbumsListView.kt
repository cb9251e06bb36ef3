/*
 * A RecyclerView that shows albums in a two-column grid, with slide-in-down animation and spacing
 * between items. Each call to setCollection builds a new adapter for the albums_li_item layout and
 * registers this view for clicks. A click opens the album's path through CoreApp.
 */
package com.briterio.albums.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.ui.widget.SpaceItemDecoration

import com.briterio.albums.R
import com.briterio.albums.model.entity.Album
import com.briterio.base.CoreApp

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class AlbumsListView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {

    constructor (context: Context) : super(context) { init(context, null) }
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) { init(context, attrs) }

    private fun init(context: Context, attrs: AttributeSet?) {
        layoutManager = GridLayoutManager(context, 2)
        itemAnimator = SlideInDownAnimator()
        // The spacing is 8 dp converted to pixels and truncated to an Int, so at a density of 2 it
        // is 16 px.
        addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(context, 8f).toInt()))
    }

    fun setCollection(collection: List<Album>) {
        // A new adapter replaces any earlier one on every call; the list is wrapped, not merged.
        val adapter = BindableRecycleViewAdapter(context, R.layout.albums_li_item, ArrayListObservable(collection))
        adapter.setItemClickListener(this)
        this.adapter = adapter
    }

    override fun onItemClicked(`object`: Any, position: Int) {
        // The adapter passes the clicked row view, and the cast throws if that view is not an
        // AlbumListItem.
        val item = `object` as AlbumListItem

        val app = CoreApp.from(context)
        // The id comes from the row's last bound Album and forms a path such as albums/42.
        app.open(context, app.uriBuilder.setPath("albums/${item.mModel?.id}")
                .build())
    }
}
