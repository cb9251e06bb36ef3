/*
 * AppCompatTextView subclass that adds no behaviour. Its three constructors mirror the superclass
 * ones, for code, XML inflation, and XML inflation with a default style attribute.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The framework's text view.
 */
public class NoveTextView extends AppCompatTextView {

    public NoveTextView(Context context) {
        super(context);
    }

    public NoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
