/*
 * FrameLayout subclass with only the constructor used when inflating from XML, so it cannot be
 * created in code with a context alone.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The framework's frame layout.
 */
public class NoveFrameLayout extends FrameLayout {

    public NoveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
