/*
 * Adds setCategory to the bindable Poi view contract, so the Category is handed over separately
 * from the bound Poi.
 */
package com.briterio.pois.view;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;

/**
 * A view that shows one POI; the category, when set, gives its colour and default icon.
 */
public interface PoiView extends IBindableView<Poi> {
    void setCategory(Category category);
}
