/*
 * BaseAdapter for a ListView, Spinner or other AdapterView over an IObservableCollection, using
 * one layout for every row. getView reuses the recycled view when it is given one and binds it to
 * the item; item ids are simply positions.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

/**
 * Shows a collection in an AdapterView (list, spinner): each row is inflated from a layout whose
 * root view is an IBindableView, and bound to the item at its position.
 */
public class BindableViewAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    private final IObservableCollection<T> mCollection;

    public BindableViewAdapter(Context context, @LayoutRes int layoutId, IObservableCollection<T> collection) {
        mContext = context;
        mLayoutId = layoutId;
        mCollection = collection;
    }

    @Override
    public int getCount() {
        return mCollection == null ? 0 : mCollection.size();
    }

    @Override
    public T getItem(int position) {
        return mCollection.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when the item moves.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView is reused without checking its layout, which holds because this adapter
        // has a single view type.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        ((IBindableView<T>) view).bind(getItem(position));
        return view;
    }
}
