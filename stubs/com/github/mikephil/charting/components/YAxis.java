// Stand-in for MPAndroidChart (not served by the registry): the Y axis settings, kept in memory.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    protected boolean mDrawZeroLine;

    public void setDrawZeroLine(boolean drawZeroLine) { mDrawZeroLine = drawZeroLine; }
}
