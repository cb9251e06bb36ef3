/*
 * Image view that measures normally and then, when a positive aspect ratio is set, replaces its
 * height with its measured width times that ratio. The parent's height constraint is not consulted
 * in that case.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that can keep a fixed aspect ratio: with a ratio set, its height is its measured
 * width times the ratio.
 */
public class NoveImageView extends AppCompatImageView {
    private float mAspectRatio;

    public NoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height divided by width, e.g. 0.5625 for 16:9; 0 turns it off.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // Asks for a new measure pass so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            // A measured width of 400 with ratio 0.5625 gives a height of 225.
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() * mAspectRatio));
        }
    }
}
