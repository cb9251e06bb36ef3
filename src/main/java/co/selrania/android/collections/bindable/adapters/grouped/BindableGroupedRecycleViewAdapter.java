/*
 * Flattens a collection of groups into RecyclerView rows: each group takes one header row followed
 * by one row per child, so a group with n children spans n + 1 positions. Every position is mapped
 * back by walking the groups from the start. groupIndexAt finds the group, and childIndexAt
 * subtracts that group's header position and one more, which gives -1 for the header. View type,
 * binding and click handling all go through this mapping, so each call costs time linear in the
 * number of groups.
 */
package co.selrania.android.collections.bindable.adapters.grouped;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

/**
 * Shows groups in a RecyclerView as one flat list: per group a header row (view type 0), then a row
 * for each child. Rows whose root view is an IBindableView are bound to the header or the child.
 */
public class BindableGroupedRecycleViewAdapter<G extends Group<?, ?>> extends RecyclerView.Adapter<BindableGroupedRecycleViewAdapter.BindableViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CHILD = 1;

    private final Context mContext;
    private final int mHeaderLayoutId;
    private final int mItemLayoutId;
    private IObservableCollection<G> mCollection;
    private ItemClickListener mItemClickListener;

    /**
     * No child layout and no groups: the list stays empty until setCollection, and child rows need
     * getLayoutIdForViewType overridden.
     */
    public BindableGroupedRecycleViewAdapter(Context context, @LayoutRes int headerLayoutId) {
        this(context, headerLayoutId, 0, null);
    }

    public BindableGroupedRecycleViewAdapter(Context context, @LayoutRes int headerLayoutId, @LayoutRes int itemLayoutId, IObservableCollection<G> groups) {
        mContext = context;
        mHeaderLayoutId = headerLayoutId;
        mItemLayoutId = itemLayoutId;
        mCollection = groups;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The layout of the child rows of this view type.
     */
    protected int getLayoutIdForViewType(int viewType) {
        return mItemLayoutId;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_CHILD;
    }

    @Override
    public BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows always use the header layout; any other view type goes to
        // getLayoutIdForViewType, although getItemViewType here only ever returns 1 for children.
        int layoutId = viewType == VIEW_TYPE_HEADER ? mHeaderLayoutId : getLayoutIdForViewType(viewType);
        return new BindableViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BindableViewHolder holder, final int position) {
        // Rows whose root is not an IBindableView are inflated but left unbound; a header row
        // binds to the group's header object and a child row to its child item.
        if (holder.itemView instanceof IBindableView) {
            ((IBindableView<Object>) holder.itemView).bind(getChildItem(position));
        }
        // Without a listener the row keeps the click handling its own bind() gave it
        if (!isHeader(position) && mItemClickListener != null) {
            // Headers are never given the listener; headers and children have separate view types,
            // so a recycled header holder never carries a child's listener.
            holder.itemView.setOnClickListener(view -> mItemClickListener.onItemClicked(view, position));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mCollection != null) {
            for (G group : mCollection) {
                // Each group adds its header row plus its children, so a group with no children
                // still shows its header.
                count += 1 + group.getChilds().size();
            }
        }
        return count;
    }

    /**
     * The item at a flat position: the group's header at a header row, else the child.
     *
     * @throws IndexOutOfBoundsException past the last row
     */
    public Object getChildItem(int flatPosition) {
        int groupIndex = groupIndexAt(flatPosition);
        G group = mCollection.getItem(groupIndex);
        int childIndex = childIndexAt(flatPosition, groupIndex);
        return childIndex < 0 ? group.getHeader() : group.getChilds().getItem(childIndex);
    }

    public void setCollection(IObservableCollection<G> groups) {
        mCollection = groups;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    private boolean isHeader(int flatPosition) {
        return childIndexAt(flatPosition, groupIndexAt(flatPosition)) < 0;
    }

    private int groupIndexAt(int flatPosition) {
        int first = 0;
        // A negative position or a missing collection skips the loop, so the method throws at once
        // with first still 0.
        int groupCount = flatPosition < 0 || mCollection == null ? 0 : mCollection.size();
        for (int i = 0; i < groupCount; i++) {
            first += 1 + mCollection.getItem(i).getChilds().size();
            // Example: groups with 2 and 3 children end at 3 and 7, so position 4 falls in group
            // 1.
            if (flatPosition < first) return i;
        }
        throw new IndexOutOfBoundsException("Position " + flatPosition + " of " + first);
    }

    /**
     * The child's index in its group, or -1 for the group's header row.
     */
    private int childIndexAt(int flatPosition, int groupIndex) {
        int header = 0;
        for (int i = 0; i < groupIndex; i++) {
            header += 1 + mCollection.getItem(i).getChilds().size();
        }
        // Continuing the example, group 1's header is at 3, so position 4 gives child 4 - 3 - 1 =
        // 0 and position 3 gives -1.
        return flatPosition - header - 1;
    }

    public static class BindableViewHolder extends RecyclerView.ViewHolder {
        public BindableViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(View view, int position);
    }
}
