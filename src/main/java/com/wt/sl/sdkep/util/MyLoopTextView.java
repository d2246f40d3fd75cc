/*
 * An AppCompatTextView whose only change is its focus report, which lets a marquee line scroll
 * without real input focus. The constructors forward unchanged to the superclass.
 */
package com.wt.sl.sdkep.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

public class MyLoopTextView extends AppCompatTextView {
    public MyLoopTextView(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from layout XML; attrs carries that layout's
     * attributes.
     */
    public MyLoopTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLoopTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Always report focus so that marquee scrolling keeps running
    @Override
    public boolean isFocused() {
        return true;
    }
}
