/*
 * View pager whose touch handling runs only while paging is enabled. When disabled, it neither
 * intercepts nor consumes touches, so no swipe can start and touches reach the child views.
 */
package co.selrania.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose swiping can be turned off.
 */
public class NoveViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public NoveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        // Takes effect with the next touch event.
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips super entirely while paging is off, so the pager does not track the
        // gesture.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
