// Stand-in for MPAndroidChart (not served by the registry): the line data set type (the one data set member the app calls through it).
package com.github.mikephil.charting.interfaces.datasets;

import java.util.List;

public interface ILineDataSet {
    void setValueTextColors(List<Integer> colors);
}
