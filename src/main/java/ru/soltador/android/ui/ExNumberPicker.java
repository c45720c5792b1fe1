package ru.soltador.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import ru.soltador.android.R;

public class ExNumberPicker extends NumberPicker {
    public ExNumberPicker(Context context) {
        this(context, null);
    }

    /**
     * The theme has to wrap the context passed to super, because NumberPicker builds its child
     * views in the constructor, and NumberPickerTextColorStyle must already apply then.
     */
    public ExNumberPicker(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.NumberPickerTextColorStyle), attrs);
    }

}
