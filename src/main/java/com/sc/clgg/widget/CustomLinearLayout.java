/*
 * A plain LinearLayout that adds no behaviour; the two constructors let it be built in code or
 * inflated from XML.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds the one-stop service tabs of the home page.
 */
public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
