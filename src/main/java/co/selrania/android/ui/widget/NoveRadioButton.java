/*
 * AppCompatRadioButton subclass with only the XML inflation constructor and no added behaviour.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The framework's radio button.
 */
public class NoveRadioButton extends AppCompatRadioButton {

    public NoveRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
