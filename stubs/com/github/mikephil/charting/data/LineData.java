// Stand-in for MPAndroidChart's LineData, used because that library is not served here.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The data sets shown by a LineChart. */
public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() { return dataSets; }
    public LineDataSet getDataSetByIndex(int index) { return dataSets.get(index); }

    /**
     * Ignored here, unlike MPAndroidChart.
     */
    public void setValueTextSize(float size) {}
}
