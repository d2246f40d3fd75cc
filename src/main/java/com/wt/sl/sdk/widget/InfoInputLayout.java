/*
 * Builds a horizontal row in code, with a title TextView and an EditText that takes the rest of
 * the width. Both texts and the editable flag come from the InfoInputLayout styleable attributes,
 * and the field starts read-only unless info_editable is true.
 */
package com.wt.sl.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wt.sl.sdk.R;

/**
 * One labelled field of the SDK forms: a title (attribute info_title) and a value that is read-only
 * unless made editable (attribute info_editable, or setInputEditable).
 */
public class InfoInputLayout extends LinearLayout {

    private final EditText input;

    public InfoInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView title = new TextView(context);
        input = new EditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoInputLayout);
        title.setText(a.getString(R.styleable.InfoInputLayout_info_title));
        input.setHint(a.getString(R.styleable.InfoInputLayout_info_hint));
        boolean editable = a.getBoolean(R.styleable.InfoInputLayout_info_editable, false);
        // The attributes are recycled once all three values have been read, before the views are
        // added.
        a.recycle();
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the input all the space the title leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // This runs only after both views exist, because setInputEditable changes the input.
        setInputEditable(editable);
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputEditable(boolean editable) {
        // When focusable is off, the field cannot be typed into, but setInputText still changes
        // its text.
        input.setFocusable(editable);
        input.setFocusableInTouchMode(editable);
        input.setCursorVisible(editable);
    }
}
