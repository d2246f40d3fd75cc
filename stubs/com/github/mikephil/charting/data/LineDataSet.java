// Stand-in for MPAndroidChart (not served by the registry): a line data set: its entries and the style settings the app sets, kept in memory.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    protected List<Entry> mEntries;
    protected String mLabel;
    private Mode mMode = Mode.LINEAR;
    private int mColor = 0xFF8CEAFF;
    private int mCircleColor = 0xFF8CEAFF;
    private int mFillColor = 0xFF8CEAFF;
    private int mFillAlpha = 85;
    private Drawable mFillDrawable;
    private float mLineWidth = 2.5f;
    private float mCircleRadius = 8f;
    private float mValueTextSize = 17f;
    private float mFormLineWidth = Float.NaN;
    private float mFormSize = Float.NaN;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawValues = true;
    private boolean mDrawIcons = true;
    private boolean mDrawFilled;
    private ValueFormatter mValueFormatter;
    private List<Integer> mValueColors;

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public void setValues(List<Entry> values) { mEntries = values; }

    public void setMode(Mode mode) { mMode = mode; }

    public void setColor(int color) { mColor = color; }

    public void setCircleColor(int color) { mCircleColor = color; }

    /**
     * Kept as given here, while MPAndroidChart clamps the width to 0..10 and converts it from dp
     * to pixels.
     */
    public void setLineWidth(float width) { mLineWidth = width; }

    /**
     * Any radius is kept here, while MPAndroidChart ignores radii under 1 and converts the rest
     * from dp to pixels.
     */
    public void setCircleRadius(float radius) { mCircleRadius = radius; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }

    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }

    /**
     * Kept as given here, while MPAndroidChart converts the size from dp to pixels.
     */
    public void setValueTextSize(float size) { mValueTextSize = size; }

    public void setFormLineWidth(float formLineWidth) { mFormLineWidth = formLineWidth; }

    public void setFormSize(float formSize) { mFormSize = formSize; }

    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }

    public Drawable getFillDrawable() { return mFillDrawable; }

    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }

    public ValueFormatter getValueFormatter() { return mValueFormatter; }

    @Override
    public void setValueTextColors(List<Integer> colors) { mValueColors = colors; }
}
