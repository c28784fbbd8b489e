// Stand-in for MPAndroidChart's LineData, used because that library is not served here.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets shown by a LineChart. */
public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public LineData(List<LineDataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<LineDataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public LineDataSet getDataSetByIndex(int index) { return dataSets.get(index); }

    public void addDataSet(LineDataSet set) { dataSets.add(set); }

    public int getEntryCount() {
        int n = 0;
        for (LineDataSet s : dataSets) n += s.getEntryCount();
        return n;
    }

    public void setValueTextSize(float size) {
        for (LineDataSet s : dataSets) s.setValueTextSize(size);
    }

    public void setDrawValues(boolean enabled) {
        for (LineDataSet s : dataSets) s.setDrawValues(enabled);
    }
}
