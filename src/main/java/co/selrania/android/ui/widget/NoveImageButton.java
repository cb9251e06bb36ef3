/*
 * AppCompatImageButton subclass that adds no behaviour. Its two constructors serve creation in
 * code and inflation from XML.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The framework's image button.
 */
public class NoveImageButton extends AppCompatImageButton {

    public NoveImageButton(Context context) {
        super(context);
    }

    public NoveImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
