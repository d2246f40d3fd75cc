/*
 * Passes the given layout resource to the chart library's MarkerView and adds no behaviour of its
 * own.
 */
package com.sc.clgg.widget;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/** The charts' marker: the given layout (custom_marker_view) shown at a touched value. */
public class MyMarkerView extends MarkerView {
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
