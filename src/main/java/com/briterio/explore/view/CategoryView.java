/*
 * Shows points of interest from a cursor-backed collection as a vertical list and opens a tapped
 * entry on its dynamic map. setCategory and setMap only store values; the adapter reads them when
 * it creates each row view. Set them before rows are built, because existing rows keep whatever
 * they received. setCollection builds a new adapter on every call, picks a partner or simple row
 * layout per item, and registers this view as the click listener. A click is tracked in analytics,
 * then opened as a dynamicmap URI through the app.
 */
package com.briterio.explore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter;
import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.explore.R;
import com.briterio.fullmap.model.repository.DynamicMap;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.view.AbstractPoiView;
import com.briterio.pois.view.PoiView;

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

public class CategoryView extends RecyclerView implements BindableRecycleViewAdapter.ItemClickListener {

    /**
     * Kept so the getLayoutManager override can return the concrete LinearLayoutManager type
     * without a cast.
     */
    private LinearLayoutManager mLayoutManager;
    private CursorCollection<Poi> mCollection;
    private Category mCategory;
    private DynamicMap mMap;
    private BindableRecycleViewAdapter<Poi> mBindableAdapter;


    public CategoryView(Context context) {
        super(context);
        init(context, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(mLayoutManager);

        // SlideInDownAnimator animates added and removed rows.
        setItemAnimator(new SlideInDownAnimator());
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }


    /**
     * Each call replaces the adapter, so the list is rebuilt from the new collection.
     */
    public void setCollection(CursorCollection<Poi> collection) {
        mCollection = collection;

        mBindableAdapter = new BindableRecycleViewAdapter<Poi>(getContext()) {
            @Override
            protected int getLayoutIdForViewType(int viewType) {
                // View type 1 uses the partner row layout; type 0 and any unknown type fall back
                // to the simple row.
                switch (viewType) {
                    case 1:
                        return R.layout.explore_view_poi_partner;

                    case 0:
                        return R.layout.explore_view_poi_simple;

                    default:
                        return R.layout.explore_view_poi_simple;
                }
            }

            @Override
            public int getItemViewType(int position) {
                Poi poi = getItem(position);
                // A null item, a null image list or an empty list gives type 0; a list with one or
                // more images gives type 1.
                if (poi == null || poi.list_background_image == null || poi.list_background_image.size() == 0)
                    return 0;

                return 1;
            }

            @Override
            protected View onCreateView(int viewType, LayoutInflater inflater, ViewGroup parent) {
                // The superclass inflates the layout chosen by getLayoutIdForViewType.
                View view = super.onCreateView(viewType, inflater, parent);

                // A view may pass both instanceof checks and then receive both the category and
                // the map.
                if (view instanceof PoiView) {
                    ((PoiView) view).setCategory(CategoryView.this.mCategory);
                }

                if (view instanceof AbstractPoiView) {
                    ((AbstractPoiView) view).setMap(CategoryView.this.mMap);
                }

                return view;
            }
        };

        mBindableAdapter.setCollection(mCollection);
        mBindableAdapter.setItemClickListener(this);

        setAdapter(mBindableAdapter);
    }

    public CursorCollection<Poi> getCollection() {
        return mCollection;
    }


    @Override
    public void onItemClicked(Object source, int position) {
        // Sources that are not views are ignored.
        if (!(source instanceof View)) {
            return;
        }

        // The position is looked up in mCollection, the same collection the adapter shows, so it
        // matches the tapped row.
        Poi poi = mCollection.getItem(position);
        if (poi == null) return;

        Analytics.getAnalytics().trackPoiSelected(poi.name, poi.getId());

        CoreApp app = CoreApp.from(getContext());
        // With map_id 5 and id 12 the path becomes dynamicmap/5/poi/12, sent with
        // keep_current_menu_selection set to true.
        app.open(getContext(), app.getUriBuilder()
                .setPath("dynamicmap/" + poi.map_id + "/poi/" + poi.id)
                .setParam("keep_current_menu_selection", "true")
                .build(), null);
    }

    public void setMap(DynamicMap map) {
        mMap = map;
    }
}
