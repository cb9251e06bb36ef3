/*
 * Concatenates pieces, each either a single view that takes one row or a child adapter, into one
 * RecyclerView list. Every global position is resolved by walking the pieces in order and summing
 * their sizes, so each lookup costs time linear in the number of pieces. Child view types are
 * remapped into a shared table of {piece, local type} pairs, so two children that use the same
 * local type never share a holder. Any change in a child adapter is forwarded as a full data-set
 * change.
 */
package co.selrania.android.collections.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Vector;

/**
 * Shows single views and adapters one after another in one RecyclerView, in the order they were
 * added. Each added view is one row.
 */
public class MergeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Each piece is a View or a RecyclerView.Adapter.
    private final List<Object> mPieces = new Vector<>();
    // Global view type i stands for {piece index, view type inside that piece}.
    private final List<int[]> mViewTypes = new Vector<>();

    /**
     * Registered on every added adapter; item-level events are not translated into global
     * positions, and each one becomes notifyDataSetChanged.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public void addView(View view) {
        mPieces.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(RecyclerView.Adapter<?> adapter) {
        mPieces.add(adapter);
        adapter.registerAdapterDataObserver(mObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Object piece : mPieces) {
            count += sizeOf(piece);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int pieceIndex = pieceIndexAt(position);
        Object piece = mPieces.get(pieceIndex);
        // A view piece always has local type 0, and its local position is not needed.
        int localType = piece instanceof View ? 0 : ((RecyclerView.Adapter<?>) piece).getItemViewType(localPosition(position, pieceIndex));
        // Linear search for an existing pair: with piece A using types 0 and 5 and piece B using
        // type 0, the global types come out as 0 for A/0, 1 for A/5 and 2 for B/0, in the order
        // they are first met.
        for (int i = 0; i < mViewTypes.size(); i++) {
            if (mViewTypes.get(i)[0] == pieceIndex && mViewTypes.get(i)[1] == localType) return i;
        }
        mViewTypes.add(new int[]{pieceIndex, localType});
        return mViewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Relies on getItemViewType having added this index before the RecyclerView asks for a
        // holder of that type.
        int[] type = mViewTypes.get(viewType);
        Object piece = mPieces.get(type[0]);
        if (piece instanceof View) {
            // The piece's own view instance becomes the row, and onBindViewHolder leaves it
            // untouched.
            return new RecyclerView.ViewHolder((View) piece) {
            };
        }
        return ((RecyclerView.Adapter<?>) piece).onCreateViewHolder(parent, type[1]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int pieceIndex = pieceIndexAt(position);
        Object piece = mPieces.get(pieceIndex);
        if (piece instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) piece).onBindViewHolder(holder, localPosition(position, pieceIndex));
        }
    }

    private int sizeOf(Object piece) {
        return piece instanceof View ? 1 : ((RecyclerView.Adapter<?>) piece).getItemCount();
    }

    private int pieceIndexAt(int position) {
        int end = 0;
        for (int i = 0; i < mPieces.size(); i++) {
            end += sizeOf(mPieces.get(i));
            if (position < end) return i;
        }
        // Reached when the position is at or past the total size; end then holds that total.
        throw new IndexOutOfBoundsException("Position " + position + " of " + end);
    }

    private int localPosition(int position, int pieceIndex) {
        for (int i = 0; i < pieceIndex; i++) {
            // Example: with pieces of sizes 1, 3 and 2, global position 3 falls in piece 1 at
            // local position 3 - 1 = 2.
            position -= sizeOf(mPieces.get(i));
        }
        return position;
    }
}
