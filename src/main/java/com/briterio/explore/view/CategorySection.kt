package com.briterio.explore.view

import co.selrania.android.collections.bindable.adapters.grouped.Group
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.IObservableCollection
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.entity.Poi

/**
 * One category of the favourite POIs: the category is the header, its POIs the rows.
 */
class CategorySection(category: Category, pois: ArrayListObservable<Poi>) :
    Group<Category, IObservableCollection<Poi>>(category, pois)
