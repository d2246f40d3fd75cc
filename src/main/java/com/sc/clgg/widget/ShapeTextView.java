/*
 * Behaves as a plain TextView, with the background and other styling taken only from the layout
 * attributes.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text label drawn on its own shape background (set in the layout); behaves as a TextView. */
public class ShapeTextView extends AppCompatTextView {
    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
