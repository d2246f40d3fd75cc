/*
 * Forwards every scroll change to one optional listener, after ScrollView has handled it.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener.
 */
public class MyScrollView extends ScrollView {
    private OnScrollChangeListener listener;

    public interface OnScrollChangeListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
        // previous ones; no listener means the change is only handled by ScrollView.
        if (listener != null) listener.onScrollChanged(l, t, oldl, oldt);
    }
}
