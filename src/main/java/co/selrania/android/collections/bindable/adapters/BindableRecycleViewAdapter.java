/*
 * RecyclerView adapter over an IObservableCollection whose rows have IBindableView roots. Holders
 * come from onCreateView, which inflates the layout that getLayoutIdForViewType returns; a
 * subclass can override either one to vary rows by view type. Binding casts the row's root view,
 * hands it the item, and then installs the optional click listener.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

/**
 * Shows a collection in a RecyclerView: each row is inflated from a layout whose root view is an
 * IBindableView, and bound to the item at its position.
 */
public class BindableRecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final int mLayoutId;
    private IObservableCollection<T> mCollection;
    private ItemClickListener mItemClickListener;

    public BindableRecycleViewAdapter(Context context) {
        // Leaves the layout id at 0 with no collection: the count stays 0 until setCollection, and
        // a subclass has to supply layouts through getLayoutIdForViewType or onCreateView.
        this(context, 0, null);
    }

    public BindableRecycleViewAdapter(Context context, @LayoutRes int layoutId, IObservableCollection<T> collection) {
        mContext = context;
        mLayoutId = layoutId;
        mCollection = collection;
    }

    protected int getLayoutIdForViewType(int viewType) {
        return mLayoutId;
    }

    protected View onCreateView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return inflater.inflate(getLayoutIdForViewType(viewType), parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(onCreateView(viewType, LayoutInflater.from(mContext), parent)) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((IBindableView<T>) holder.itemView).bind(getItem(position));
        // Without a listener the row keeps the click handling its own bind() gave it
        if (mItemClickListener != null) {
            // A view holds one click listener, so rebinding a recycled row replaces the one set on
            // its earlier bind.
            holder.itemView.setOnClickListener(view -> mItemClickListener.onItemClicked(view, position));
        }
    }

    @Override
    public int getItemCount() {
        return mCollection == null ? 0 : mCollection.size();
    }

    public T getItem(int position) {
        // Not null-checked; it works only while a collection is set, which getItemCount ensures
        // for the positions the RecyclerView asks about.
        return mCollection.getItem(position);
    }

    public void setCollection(IObservableCollection<T> collection) {
        mCollection = collection;
        // Refreshes all rows; changes inside the collection itself are not observed here, so
        // callers have to notify after mutating it.
        notifyDataSetChanged();
    }

    public ItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface ItemClickListener {
        /**
         * itemView is the clicked row view.
         */
        void onItemClicked(Object itemView, int position);
    }
}
