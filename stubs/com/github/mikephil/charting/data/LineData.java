// Stand-in for MPAndroidChart (not served by the registry): the data sets of a line chart, kept in memory.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    protected List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) { mDataSets = dataSets; }

    public List<ILineDataSet> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return mDataSets == null ? 0 : mDataSets.size(); }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets == null || index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    /** Nothing is derived from the sets here (no min/max cache), so there is nothing to refresh. */
    public void notifyDataChanged() {
    }
}
