/*
 * Gives every item in a RecyclerView the same offsets, half the configured space on each of its
 * four sides.
 */
package co.selrania.android.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts half the space around each item, so neighbouring items are the whole space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpaceItemDecoration(int spacePx) {
        mSpace = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A space of 16 gives 8 on each side, so neighbours end up 16 apart and the list edges get
        // 8. With integer division, 15 gives 7 on each side and 14 between items.
        outRect.set(mSpace / 2, mSpace / 2, mSpace / 2, mSpace / 2);
    }
}
