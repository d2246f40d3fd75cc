/*
 * Shows the selected state and an optional bottom drawable together, so one setChecked call
 * switches both.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tab label: the checked tab is selected and shows the line drawable under its text.
 */
public class TabTextView extends AppCompatTextView {
    private Drawable lineDrawable;

    public TabTextView(Context context) {
        super(context);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineColor(Drawable drawable) {
        lineDrawable = drawable;
        // Reapplies the current selected state, so the new line shows at once on a tab that is
        // already selected.
        setChecked(isSelected());
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        // setCompoundDrawablesWithIntrinsicBounds replaces all four sides, so any left, top or
        // right drawable from the layout is cleared. With no line set, checking shows no line.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, checked ? lineDrawable : null);
    }
}
