// Stand-in for MPAndroidChart (not served by the registry): a chart view that keeps its data, axes and settings in memory; no plot is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

public abstract class Chart<T> extends ViewGroup {
    protected T mData;
    protected String mNoDataText = "";
    protected boolean mTouchEnabled = true;
    protected int mAnimationDurationX;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private IMarker mMarker;

    public Chart(Context context) { super(context); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    public void notifyDataSetChanged() { invalidate(); }

    public void setNoDataText(String text) { mNoDataText = text; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public void setMarker(IMarker marker) { mMarker = marker; }

    public IMarker getMarker() { return mMarker; }

    /**
     * Only records the duration and redraws; the library animates the data in along the X axis
     * over that time.
     */
    public void animateX(int durationMillis) {
        mAnimationDurationX = durationMillis;
        invalidate();
    }
}
